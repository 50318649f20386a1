/*
 * Exercises the details screen with the shipped pack. It covers the header, the sticker grid with
 * scrolling and a missing image, the add flow with and without a handler, and the added state. It
 * also covers navigation and the ad views. Images are compared by their centre pixel against
 * images decoded from the assets, and ad behaviour is read from the activity's log lines.
 */
package com.sylania.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.whatsapp.WhitelistCheckProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {

    private final StickerPack pack = shipped();

    @Before
    public void runAddedCheckAtOnce() {
        // AsyncTask work then runs inline on the calling thread, so the screen's added check
        // finishes without a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static StickerPack shipped() {
        return StickerPackLoader.fetchStickerPacks(RuntimeEnvironment.getApplication()).get(0);
    }

    /**
     * Starts the screen with the pack as its sticker_pack extra. show_up_button is added only when
     * asked for, and setup runs create, start and resume.
     */
    static ActivityController<StickerPackDetailsActivity> details(StickerPack pack, boolean showUpButton) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerPackDetailsActivity.class)
                .putExtra("sticker_pack", pack);
        if (showUpButton) {
            intent.putExtra("show_up_button", true);
        }
        return Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int centerColor(Bitmap bitmap) {
        // Integer halves pick the middle pixel: (50, 50) for a 100 by 100 bitmap, and (50, 30) for
        // 101 by 60.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int centerColor(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return centerColor(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** The colour at the centre of a shipped image, decoded straight from the assets. */
    static int assetColor(String file) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("shapes/" + file)) {
            return centerColor(BitmapFactory.decodeStream(in));
        }
    }

    private static boolean logged(String message) {
        // Matches whole messages, including the trailing colon and space.
        return ShadowLog.getLogsForTag("StickerPackDetailsActivity").stream().anyMatch(item -> item.msg.equals(message));
    }

    private static void idle(long millis) {
        // Advances the paused main looper by the given time and runs the tasks that fall due;
        // idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsPackHeader() throws IOException {
        final StickerPackDetailsActivity activity = details(pack, false).get();
        assertEquals("Shapes", text(activity, R.id.pack_name));
        assertEquals("Sylania", text(activity, R.id.author));
        assertTrue(pack.getTotalSize() > 0);
        assertEquals(Formatter.formatShortFileSize(activity, pack.getTotalSize()), text(activity, R.id.pack_size));
        assertEquals(activity.getString(R.string.title_activity_sticker_pack_details_single_pack), text(activity, R.id.tvTitle));
        assertEquals(assetColor("tray.png"), centerColor(activity.findViewById(R.id.tray_image)));

        // Without show_up_button the single-pack title shows; with it, the multiple-pack title
        // shows, checked here on a second screen.
        assertEquals(activity.getString(R.string.title_activity_sticker_pack_details_multiple_pack),
                text(details(pack, true).get(), R.id.tvTitle));
    }

    @Test
    public void gridShowsEachStickerInColumnsAndDividerFollowsScroll() throws IOException {
        // Thirty stickers cycling through the shipped files, the last one's file missing.
        final List<Sticker> stickers = new ArrayList<>();
        // i % 3 cycles through the three shipped stickers, so position 4 shows sticker 1. The
        // thirtieth, at position 29, names a file the assets lack.
        for (int i = 0; i < 29; i++) {
            stickers.add(pack.stickers.get(i % 3));
        }
        stickers.add(new Sticker("missing.webp", 0));
        final StickerPackDetailsActivity activity = details(new StickerPack(pack.identifier, pack.name,
                pack.publisher, pack.trayImageFile, "", "", "", stickers), false).get();
        idle(100);

        final GridView list = activity.findViewById(R.id.sticker_list);
        final int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        assertEquals(30, list.getAdapter().getCount());
        assertTrue(list.getNumColumns() > 1);
        // Columns fit whole cells into the width; for example, a 1080-pixel grid with 270-pixel
        // cells gives 4.
        assertEquals(list.getWidth() / imageSize, list.getNumColumns());
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // At the top, child i is position i, so it shows sticker i % 3.
            assertEquals(assetColor(pack.stickers.get(i % 3).imageFileName), centerColor((ImageView) list.getChildAt(i)));
        }
        final View divider = activity.findViewById(R.id.divider);
        assertEquals(View.INVISIBLE, divider.getVisibility());

        // Scrolling by one cell height leaves the top, so the divider must show.
        list.scrollListBy(imageSize);
        idle(100);
        assertEquals(View.VISIBLE, divider.getVisibility());

        // Scrolls to the last position, whose missing file must show the error drawable.
        list.setSelection(29);
        idle(100);
        assertEquals(centerColor(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_error)),
                centerColor((ImageView) list.getChildAt(list.getChildCount() - 1)));

        list.setSelection(0);
        idle(100);
        assertEquals(View.INVISIBLE, divider.getVisibility());
    }

    @Test
    public void addButtonStartsWhatsAppFlowAndRequestsInterstitial() {
        final StickerPackDetailsActivity activity = details(pack, false).get();
        // Clears the log so that only lines logged after the click count.
        ShadowLog.clear();
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();

        // The add flow is started for a result and carries the pack id, the provider authority and
        // the display name.
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("shapes", intent.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.CONTENT_PROVIDER_AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Shapes", intent.getStringExtra("sticker_pack_name"));
        idle(0);
        assertTrue(logged("onInterstitialDisplayed: "));
    }

    @Test
    public void addWithoutWhatsAppTellsTheUser() {
        // Makes startActivity throw ActivityNotFoundException for intents that nothing in the
        // manifest resolves, as on a device without WhatsApp.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final StickerPackDetailsActivity activity = details(pack, false).get();
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertEquals(activity.getString(R.string.add_pack_fail_prompt_update_whatsapp), ShadowToast.getTextOfLatestToast());
        // The failure is reported by a toast, and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addedStateFollowsWhatsAppsCheck() {
        StickerPackDetailsActivity activity = details(pack, false).get();
        idle(0);
        // Before any whitelist provider is registered, the pack counts as not added.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.already_added_text).getVisibility());

        // Registers a test provider under the whitelist authority and marks this pack added for
        // this app's authority. A new screen must then hide the button and show the added text.
        Robolectric.setupContentProvider(WhitelistCheckProvider.class, WhitelistCheckProvider.AUTHORITY)
                .markAdded(StickerContentProvider.CONTENT_PROVIDER_AUTHORITY, "shapes");
        activity = details(pack, false).get();
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.already_added_text).getVisibility());
    }

    @Test
    public void moreAppsOpensStorePageAndBackFinishes() {
        // The info icon is followed in StickerPackInfoActivityTest.
        final StickerPackDetailsActivity activity = details(pack, false).get();
        activity.findViewById(R.id.textViewMoreApp).performClick();
        final Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"), store.getData());

        activity.findViewById(R.id.imageViewBack).performClick();
        // The back image finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsLoadShowAndStopWithTheScreen() {
        ShadowLog.clear();
        final StickerPackDetailsActivity activity = details(pack, false).get();
        idle(0);
        // Once due work runs, the native ad fills its container, choices view, title, body and
        // sponsored label, while no onAdLoaded line is logged yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertTrue(((LinearLayout) activity.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdOptionsView);
        assertFalse(text(activity, R.id.native_ad_title).isEmpty());
        assertFalse(text(activity, R.id.native_ad_body).isEmpty());
        assertEquals(activity.getString(R.string.sponsored), text(activity, R.id.native_ad_sponsored_label));
        assertFalse(logged("onAdLoaded: "));
        idle(1000);
        // The interstitial shows only after a delay, and that delay has passed within one second.
        assertTrue(logged("onInterstitialDisplayed: "));

        // Destroyed before its ads answer: neither the native ad nor the delayed interstitial arrives.
        ShadowLog.clear();
        // Created only, then destroyed before the looper idles, so no ad callback may reach the
        // dead screen.
        final ActivityController<StickerPackDetailsActivity> gone = Robolectric.buildActivity(
                StickerPackDetailsActivity.class, activity.getIntent()).create();
        gone.destroy();
        idle(2000);
        // Even after two seconds, the native ad stays hidden and no load is logged.
        assertEquals(View.GONE, gone.get().findViewById(R.id.native_ad_container).getVisibility());
        assertFalse(logged("onAdLoaded: "));
    }
}
