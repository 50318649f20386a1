/* Stand-in for Meta's Audience Network SDK, not rebuilt here: no real ad is fetched. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Fills every request with a test ad, answered on the main looper. */
public class NativeAd extends NativeAdBase {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> clickableViews = new ArrayList<>();
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
    }

    public NativeLoadAdConfig.Builder buildLoadAdConfig() {
        return new NativeLoadAdConfig.Builder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        handler.post(() -> {
            if (!destroyed && config.listener != null) {
                config.listener.onAdLoaded(this);
            }
        });
    }

    /**
     * These texts are fixed and the same before any load, where the SDK returns the loaded ad's
     * fields.
     */
    public String getAdvertiserName() {
        return "Test advertiser";
    }

    public String getAdBodyText() {
        return "This is a test ad.";
    }

    public String getAdSocialContext() {
        return "Test ad";
    }

    public String getAdCallToAction() {
        return "Test ad";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Ignores the layout and both media views and wires no clicks or impressions, where the SDK
     * makes the registered views open the ad.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        this.clickableViews.addAll(clickableViews);
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        for (View view : clickableViews) {
            view.setOnTouchListener(touchListener);
        }
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnTouchListener(null);
        }
        clickableViews.clear();
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
