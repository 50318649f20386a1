/*
 * Shows a sticker pack's publisher details from string extras set by StickerPackDetailsActivity.
 * The tray icon is decoded from a content URI. The website, email and privacy-policy rows are each
 * hidden when their extra is null or empty; otherwise a click opens an external app. A native ad
 * is requested at the end of onCreate and bound by its load listener, which ignores stale ads and
 * loads that arrive after onDestroy has cleared the container.
 */
package com.sylania.sticker;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerPackInfoActivity extends StickerInfoBaseActivity {

    /**
     * Ad fields are set in loadNativeAd and bindNativeAd, then released and cleared in onDestroy.
     */
    private NativeAdLayout nativeAdContainer;
    private LinearLayout adChoicesContainer;
    private NativeAd nativeAd;
    private AdOptionsView adOptionsView;
    private MediaView mediaView;

    /**
     * Fills the ad layout from the loaded ad; it is called only from onAdLoaded, right after
     * unregisterView. The icon, media view and call-to-action are the clickable views, while the
     * text views are only tagged. The call-to-action becomes INVISIBLE, not GONE, when the ad has
     * none, so it keeps its space.
     */
    private void bindNativeAd(NativeAd nativeAd, View adView) {
        // Look up the ad's views.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // The MediaView for the main image of the ad.
        mediaView = adView.findViewById(R.id.native_ad_media);
        // Log the media view's events.
        mediaView.setListener(createMediaViewListener());

        // Set the text in the Views.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSponsoredLabel.setText(R.string.sponsored);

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
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_info);

        // All extras are strings; the website, email and privacy extras may be null or empty, and
        // either case hides their row below.
        final String trayIconUriText = getIntent().getStringExtra("sticker_pack_tray_icon");
        final String publisherWebsite = getIntent().getStringExtra("sticker_pack_website");
        final String publisherEmail = getIntent().getStringExtra("sticker_pack_email");
        final String privacyPolicyWebsite = getIntent().getStringExtra("sticker_pack_privacy_policy");


        final ImageView trayIconImageView = findViewById(R.id.imagViewTrayIcon);

        try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(trayIconUriText))) {
            // The tray-icon extra must be present, since its string is parsed here. Only a missing
            // or unreadable file is caught; then the image stays empty and the failure is logged.
            trayIconImageView.setImageDrawable(new BitmapDrawable(getResources(), inputStream));
        } catch (IOException e) {
            Log.e("StickerPackInfoActivity", "could not find the uri for the tray image:" + trayIconUriText);
        }

        LinearLayout llWebPage = findViewById(R.id.llWebPage);

        // TextUtils.isEmpty treats null and empty alike, so a missing extra hides the row and
        // attaches no click listener.
        if (TextUtils.isEmpty(publisherWebsite)) {
            llWebPage.setVisibility(View.GONE);
        } else {
            llWebPage.setOnClickListener(v -> {
                openUrl(publisherWebsite);
            });
        }

        LinearLayout llEmail = findViewById(R.id.llEmail);
        if (TextUtils.isEmpty(publisherEmail)) {
            llEmail.setVisibility(View.GONE);
        } else {
            // The email row opens a chooser rather than going straight to a single mail app.
            llEmail.setOnClickListener(v -> sendEmail(publisherEmail));
        }

        LinearLayout llPrivacy = findViewById(R.id.llPrivacy);

        if (TextUtils.isEmpty(privacyPolicyWebsite)) {
            llPrivacy.setVisibility(View.GONE);
        } else {
            llPrivacy.setOnClickListener(v -> openUrl(privacyPolicyWebsite));
        }




        findViewById(R.id.imageViewBack).setOnClickListener(v -> onBackPressed());
        // The ad is requested last, after every row has been set up.
        loadNativeAd();
    }

    /**
     * Same flow as in StickerPackDetailsActivity: the ad is built with the native placement id,
     * the listener is attached through the load config, and the load runs asynchronously.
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

                Log.d("StickerPackInfoActivity", "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            // Drops callbacks for any ad except the current one, and drops loads that arrive after
            // onDestroy has cleared the container; unregisterView clears any earlier binding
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
                    // The container is emptied before the new AdOptionsView is added at index 0,
                    // so only one choices view is present.
                    adOptionsView = new AdOptionsView(StickerPackInfoActivity.this, nativeAd, nativeAdContainer);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                }

                bindNativeAd(nativeAd, nativeAdContainer);

                // Logs which part of the native ad was touched
                nativeAd.setOnTouchListener((view, motionEvent) -> {
                    // Only ACTION_DOWN is logged, keyed by the id of the touched view.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            int id = view.getId();
                            if (id == R.id.native_ad_call_to_action) {
                                // If the user clicked on the Call To Action button
                                Log.d("StickerPackInfoActivity", "Call to action button clicked");
                            } else if (id == R.id.native_ad_media) {
                                // If the user clicked on the main Image
                                Log.d("StickerPackInfoActivity", "Main image clicked");
                            } else {
                                // If the user clicked anywhere else on the native ad
                                Log.d("StickerPackInfoActivity", "Other ad component clicked");
                            }

                            break;
                    }
                    // Returning false lets the touch go on to the ad.
                    return false;
                });
            }


            @Override
            public void onAdClicked(Ad ad) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("StickerPackInfoActivity", "onLoggingImpression");
            }
        };

        // Request an ad
        NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build();
        nativeAd.loadAd(loadAdConfig);
    }


    /**
     * Static, so it holds no activity reference; each callback only logs the event.
     */
    private static MediaViewListener createMediaViewListener() {
        return new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: Play");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: Completed");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i("StickerPackInfoActivity", "MediaViewEvent: FullscreenForeground");
            }
        };
    }


    /**
     * Passes the raw string to ACTION_VIEW, and whichever app handles the URI scheme opens it.
     */
    private void openUrl(final String webUrl) {
        final Uri webpage = Uri.parse(webUrl);
        final Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(webIntent);
    }

    /**
     * Uri.fromParts encodes the address as the mailto scheme-specific part, so characters such as
     * spaces are escaped; the address also goes in EXTRA_EMAIL, and createChooser uses the prompt
     * string as the chooser title.
     */
    private void sendEmail(final String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.info_send_email_to_prompt)));
    }

    /**
     * The superclass teardown runs first here; the media view is released before the ad registered
     * with it, and the layout references are then dropped so a late onAdLoaded returns at its null
     * check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    }
}
