/*
 * Shows one sticker pack: header text and tray icon from the parcelable extra, a grid of its
 * stickers whose column count follows the measured list width, and an add button whose visibility
 * depends on a background check run on each resume and cancelled on each pause. A native ad is
 * requested in onCreate and bound into its container once it loads. An interstitial is requested
 * one second after onCreate and again on each add click, and it shows itself as soon as it loads.
 * The pack's contact links go to StickerPackInfoActivity as string extras, and onDestroy cancels
 * the delayed request and releases the ad objects.
 */
package com.sylania.sticker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The details activity.
 * <p>
 * Shows the details and individual stickers of a pack. The pack can be added to WhatsApp from here.
 */
public class StickerPackDetailsActivity extends StickerBaseActivity {

    /**
     * Tag for the log calls in this class, including those in the static media-view listener.
     */
    private static final String LOG_TAG = StickerPackDetailsActivity.class.getSimpleName();

    private RecyclerView stickerList;
    private View addToWhatsAppButton;
    private View alreadyAddedText;
    private View dividerView;
    /**
     * Read once from the "sticker_pack" extra in onCreate and dereferenced right away, so the
     * extra must be present; it is also the single argument each PackAddedCheckTask receives.
     */
    private StickerPack stickerPack;

    private GridLayoutManager layoutManager;
    /**
     * Span count last applied to layoutManager; it starts at 0, so any positive count computed on
     * the first layout pass is applied.
     */
    private int columnCount;
    private StickerPackAdapter adapter;
    private InterstitialAd interstitialAd;
    /**
     * Replaced on every onResume and cancelled in onPause, so a check that finishes after the
     * screen is paused does not change the buttons.
     */
    private PackAddedCheckTask addedCheckTask;
    /**
     * Kept so onDestroy can remove the delayed interstitial request before it fires.
     */
    private Handler handler;
    private TextView moreAppsText;


    /**
     * Set in loadNativeAd and bindNativeAd; onDestroy clears the container, and onAdLoaded then
     * drops a late load at its null check.
     */
    private NativeAdLayout nativeAdContainer;
    private LinearLayout adChoicesContainer;
    private NativeAd nativeAd;
    private AdOptionsView adOptionsView;
    private MediaView mediaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details);
        // Only chooses between the multiple-pack and single-pack title strings near the end of
        // onCreate.
        final boolean showUpButton = getIntent().getBooleanExtra("show_up_button", false);
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        final TextView packNameTextView = findViewById(R.id.pack_name);
        final TextView packAuthorTextView = findViewById(R.id.author);
        final ImageView packTrayIcon = findViewById(R.id.tray_image);
        final TextView packSizeTextView = findViewById(R.id.pack_size);
        moreAppsText = findViewById(R.id.textViewMoreApp);

        addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // Starts with one column; the global layout listener replaces the span count once the list
        // has a width.
        layoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        // The listener stays attached, so the column count is recomputed on every layout pass, for
        // example when a rotation changes the list width.
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        stickerList.addOnScrollListener(scrollListener);
        stickerList.setNestedScrollingEnabled(false);

        dividerView = findViewById(R.id.divider);
        // True on a fresh onCreate because the field starts null; the adapter gets the error
        // drawable, the image size and padding in pixels, and the pack itself.
        if (adapter == null) {
            adapter = new StickerPackAdapter(
                    getLayoutInflater(),
                    R.drawable.sticker_error,
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                    stickerPack);
            stickerList.setAdapter(adapter);
        }
        packNameTextView.setText(stickerPack.name);
        packAuthorTextView.setText(stickerPack.publisher);


        // Tray icon comes from the asset URI built from the pack identifier and tray file name;
        // the info button later passes this same URI on as a string.
        packTrayIcon.setImageURI(StickerPackUtils.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));
        // Formats the pack's byte total as a short size string for the device locale.
        packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));
        // Each click starts the add flow and also requests a new interstitial, which replaces and
        // destroys any earlier one.
        addToWhatsAppButton.setOnClickListener(v -> {
            addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
            loadInterstitialAd();
        });

        final TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(showUpButton ? R.string.title_activity_sticker_pack_details_multiple_pack : R.string.title_activity_sticker_pack_details_single_pack);


        loadNativeAd();
        // Both ad requests start from onCreate; the interstitial waits one second and then shows
        // itself when it loads.
        scheduleInterstitialAd();
        findViewById(R.id.imageViewBack).setOnClickListener(v -> onBackPressed());

        moreAppsText.setOnClickListener(v -> openDeveloperPage());

        findViewById(R.id.imageViewInfo).setOnClickListener(v -> {
            if (stickerPack != null) {
                openPackInfo(stickerPack.publisherWebsite, stickerPack.publisherEmail, stickerPack.privacyPolicyWebsite, StickerPackUtils.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile).toString());

            }
        });
    }

    /**
     * Fills the ad layout's views from the loaded ad and registers it; it is called only from
     * onAdLoaded, right after unregisterView. Only the icon, media view and call-to-action button
     * are registered as clickable; the title, body and social text are only tagged for the ad SDK.
     * Registration uses the nativeAdContainer field, which is the same view the caller passes as
     * adView. When the ad has no call-to-action the button becomes INVISIBLE rather than GONE, so
     * it keeps its space in the layout.
     */
    private void bindNativeAd(NativeAd nativeAd, View adView) {
        // Look up the ad's views.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // The MediaView for the main image of the ad.
        mediaView = adView.findViewById(R.id.native_ad_media);
        // Log the media view's events.
        mediaView.setListener(createMediaViewListener());

        // Set the text in the Views.
        nativeSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(R.string.sponsored);

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(mediaView);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media view and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdContainer, mediaView, nativeAdIcon, clickableViews);

        // Tag views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Columns are the list width divided by the configured image size using integer division; for
     * example, a 1080 px list with 200 px images gives 5 columns and the leftover 80 px stays
     * unused.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final int listWidth = stickerList.getWidth();
            final int defaultImageSize = stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            final int numColumns = listWidth / defaultImageSize;
            setColumnCount(numColumns);
        }
    };

    /**
     * Both callbacks recheck the divider, so it follows both dragging and a fling coming to rest.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        // The flag is true when the vertical offset is above zero, meaning the list has scrolled
        // away from its top; at offset 0 the divider is INVISIBLE and still keeps its layout
        // space.
        private void updateDividerVisibility(RecyclerView recyclerView) {
            final boolean topEdgeReached = recyclerView.computeVerticalScrollOffset() > 0;
            if (dividerView != null)
                dividerView.setVisibility(topEdgeReached ? View.VISIBLE : View.INVISIBLE);
        }
    };


    /**
     * Shows exactly one of the add button and the already-added text; it is called only from
     * PackAddedCheckTask.onPostExecute with the check result.
     */
    private void setAddedState(final Boolean isAdded) {
        if (isAdded)   {
            addToWhatsAppButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            addToWhatsAppButton.setVisibility(View.VISIBLE);
            alreadyAddedText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the pack details as string extras whose keys StickerPackInfoActivity reads back; a
     * null or empty value makes that screen hide the matching row.
     */
    private void openPackInfo(String website, String email, String privacyPolicyWebsite, String trayIcon) {
        Intent intent = new Intent(this, StickerPackInfoActivity.class);
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_website", website);
        intent.putExtra("sticker_pack_email", email);
        intent.putExtra("sticker_pack_privacy_policy", privacyPolicyWebsite);
        intent.putExtra("sticker_pack_tray_icon", trayIcon);
        startActivity(intent);
    }


    /**
     * Applies a new span count only when it differs, so repeated layout passes at the same width
     * do not rebind the grid; when the count does change, notifyDataSetChanged rebinds every item.
     */
    private void setColumnCount(int columnCount) {
        if (this.columnCount != columnCount) {
            layoutManager.setSpanCount(columnCount);
            this.columnCount = columnCount;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The Handler is bound to the looper of the calling main thread, so the load runs on the UI
     * thread 1000 ms later unless onDestroy removes it first.
     */
    private void scheduleInterstitialAd() {
        handler = new Handler();
        handler.postDelayed(() -> loadInterstitialAd(), 1000);
    }

    /**
     * Static, so the listener holds no reference to the activity; each callback only logs the
     * media event.
     */
    private static MediaViewListener createMediaViewListener() {
        return new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i(LOG_TAG, "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: Play");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: Completed");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i(LOG_TAG, "MediaViewEvent: FullscreenForeground");
            }
        };
    }


    /**
     * Looks up both containers, builds the ad with the native placement id string and starts an
     * asynchronous load; the listener compares each callback's ad against the nativeAd field.
     */
    private void loadNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        adChoicesContainer = findViewById(R.id.ad_choices_container);
        nativeAd = new NativeAd(this, getString(R.string.AD_NATIVE_ID));

        // Create a native ad listener
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                if (nativeAd != ad)
                    return;

                Log.d(LOG_TAG, "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            // Drops callbacks for any ad other than the current one, and drops loads that finish
            // after onDestroy has cleared the container; unregisterView clears any earlier binding
            // before the views are bound again.
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad)
                    return;

                if (nativeAdContainer == null)
                    return;

                nativeAd.unregisterView();
                nativeAdContainer.setVisibility(View.VISIBLE);

                // Add the AdOptionsView
                if (adChoicesContainer != null) {
                    // A fresh AdOptionsView replaces any previous one: the container is emptied
                    // first and the new view is placed at index 0.
                    adOptionsView = new AdOptionsView(StickerPackDetailsActivity.this, nativeAd, nativeAdContainer);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                }

                bindNativeAd(nativeAd, nativeAdContainer);

                // Logs which part of the native ad was touched
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only ACTION_DOWN is logged, sorted by the touched view's id; other
                        // actions fall through without logging.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (view.getId() == R.id.native_ad_call_to_action) {
                                    // If the user clicked on the Call To Action button
                                    Log.d(LOG_TAG, "Call to action button clicked");
                                } else if (view.getId() == R.id.native_ad_media) {
                                    // If the user clicked on the main Image
                                    Log.d(LOG_TAG, "Main image clicked");
                                } else {
                                    // If the user clicked anywhere else on the native ad
                                    Log.d(LOG_TAG, "Other ad component clicked");
                                }

                                break;
                        }
                        // Returning false lets the touch go on to the ad.
                        return false;
                    }
                });
            }


            @Override
            public void onAdClicked(Ad ad) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(LOG_TAG, "onLoggingImpression");
            }
        };

        // Request an ad
        NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build();
        // The load is asynchronous; the listener above binds the views when it succeeds.
        nativeAd.loadAd(loadAdConfig);
    }

    /**
     * Builds a new interstitial on every call, destroys the one it replaces and stores it in the
     * field. The ad is shown directly from onAdLoaded, with no separate show step.
     */
    private void loadInterstitialAd() {
        // Destroys the previous interstitial before the field is overwritten, so repeated clicks
        // leave only the newest one alive.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getString(R.string.AD_INTERSTITIAL_ID));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.d(LOG_TAG, "onInterstitialDisplayed: ");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.d(LOG_TAG, "onInterstitialDismissed: ");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d(LOG_TAG, "onError: " + adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                Log.d(LOG_TAG, "onAdLoaded: ");
                // Ignores a load from an interstitial that a later call has already replaced; only
                // the one held in the field is shown.
                if (interstitialAd != ad)
                    return;
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(LOG_TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(LOG_TAG, "onLoggingImpression: ");
            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Opens a fixed store web address with ACTION_VIEW; if no app can handle it, the exception is
     * logged and the click does nothing else.
     */
    private void openDeveloperPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(LOG_TAG, "no app can open the developer page", ex);
        }
    }


    @Override
    protected void onDestroy() {
        // Removing every pending callback first stops the delayed load from creating a new
        // interstitial after this point.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }


        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        // The media view is released before the ad registered with it; the layout references are
        // then dropped so a late onAdLoaded returns early.
        if (mediaView != null) {
            mediaView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }

        adChoicesContainer = null;
        nativeAdContainer = null;
        adOptionsView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the running check; a cancelled AsyncTask skips onPostExecute,
        // so the buttons are not updated while the screen is paused.
        if (   addedCheckTask != null
                && ! addedCheckTask.isCancelled())
            addedCheckTask.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is created on each resume because an AsyncTask can be executed only once; the
        // added state is rechecked every time the screen returns.
        addedCheckTask = new PackAddedCheckTask(this);
        addedCheckTask.execute(stickerPack);
    }


    /** Checks in the background whether the pack is already added and updates the buttons. */
    static class PackAddedCheckTask extends AsyncTask<StickerPack, Void, Boolean> {
        /**
         * Held weakly, so a running check does not keep a finished activity in memory.
         */
        private final WeakReference<StickerPackDetailsActivity> activityRef;

        PackAddedCheckTask(final StickerPackDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final Boolean doInBackground(final StickerPack... stickerPacks) {
            // Expects exactly the one pack that onResume passes to execute.
            final StickerPack stickerPack = stickerPacks[0];
            final StickerPackDetailsActivity activity = this.activityRef.get();
            // When the activity is gone the result is false, but onPostExecute then finds no
            // activity and applies nothing.
            if (activity == null) return false;
            // Runs the identifier check off the UI thread; the boolean it returns becomes the
            // added state.
            return StickerPackValidator.isWhitelisted(activity, stickerPack.identifier);
        }

        @Override
        protected void onPostExecute(final Boolean isWhitelisted) {
            final StickerPackDetailsActivity activity = this.activityRef.get();
            if (activity != null)
                activity.setAddedState(isWhitelisted);
        }
    }
}
