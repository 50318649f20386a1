/* Stand-in for Meta's Audience Network SDK, not rebuilt here: no real ad is fetched. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Fills every request with a test ad, answered on the main looper; show() only reports display. */
public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfig.Builder buildLoadAdConfig() {
        return new InterstitialLoadAdConfig.Builder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            if (!destroyed && listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * Never reports onInterstitialDismissed, which the SDK sends when the user closes the ad, nor
     * any click or impression.
     */
    public void show() {
        if (loaded && !destroyed) {
            listener.onInterstitialDisplayed(this);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public static final class InterstitialLoadAdConfig {

        final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }

        public static final class Builder {

            private InterstitialAdListener listener;

            public Builder withAdListener(InterstitialAdListener listener) {
                this.listener = listener;
                return this;
            }

            public InterstitialLoadAdConfig build() {
                return new InterstitialLoadAdConfig(listener);
            }
        }
    }
}
