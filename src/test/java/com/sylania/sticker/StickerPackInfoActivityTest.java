/*
 * Robolectric tests of the sticker pack info screen, opened the way a user opens it: a details
 * activity is built for a pack, its info icon is clicked, and the intent that click starts is used
 * to build the info activity. The first test checks the tray icon, the native ad that fills once
 * the main looper runs, and the intent each link row starts. The second checks that empty and null
 * link values hide their rows.
 */
package com.sylania.sticker;

import static com.sylania.sticker.StickerPackDetailsActivityTest.shipped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdOptionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerPackInfoActivityTest {

    /** The info screen as the details screen's info icon opens it. */
    private static StickerPackInfoActivity infoFor(StickerPack pack) {
        final StickerPackDetailsActivity details = StickerPackDetailsActivityTest.details(pack, false).get();
        details.findViewById(R.id.imageViewInfo).performClick();
        // Building from the intent the click started, not a new one, gives the info screen exactly
        // the extras the details screen passes.
        return Robolectric.buildActivity(StickerPackInfoActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTrayIconAdAndRowsOpenTheirTargets() throws Exception {
        final StickerPackInfoActivity activity = infoFor(shipped());
        assertEquals(StickerPackDetailsActivityTest.assetColor("tray.png"),
                StickerPackDetailsActivityTest.centerColor(activity.findViewById(R.id.imagViewTrayIcon)));
        // The stubbed NativeAd answers loadAd by a post to the main looper, so the ad views are
        // filled only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertTrue(((LinearLayout) activity.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdOptionsView);
        assertEquals(activity.getString(R.string.sponsored),
                StickerPackDetailsActivityTest.text(activity, R.id.native_ad_sponsored_label));

        activity.findViewById(R.id.llWebPage).performClick();
        // getNextStartedActivity takes intents from a queue, so each click's intent is read before
        // the next click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com"), intent.getData());

        activity.findViewById(R.id.llPrivacy).performClick();
        assertEquals(Uri.parse("https://example.com/privacy"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.llEmail).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // The email row wraps its SENDTO intent in a chooser, so the title and the mailto intent
        // are read from the chooser's extras.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(activity.getString(R.string.info_send_email_to_prompt), intent.getStringExtra(Intent.EXTRA_TITLE));
        final Intent email = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The scheme-specific part must equal the bare address, so the mailto Uri carries no query
        // such as a subject.
        assertEquals("stickers@example.com", email.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.imageViewBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyValuesHideTheirRows() {
        final StickerPack pack = shipped();
        // Copies the shipped pack with an empty string and a null in two link slots, so both kinds
        // of missing value are checked.
        final StickerPackInfoActivity activity = infoFor(new StickerPack(pack.identifier, pack.name, pack.publisher,
                pack.trayImageFile, "", "https://example.com", null, pack.stickers));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWebPage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llEmail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llPrivacy).getVisibility());
    }
}
