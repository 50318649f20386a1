/* Stand-in for Meta's Audience Network SDK, not rebuilt here: no real ad is fetched. */
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        /** The SDK marks which part of the ad a view shows; this stand-in keeps no record. */
        public static void tagView(View view, NativeComponentTag tag) {
        }
    }

    public static final class NativeLoadAdConfig {

        final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }

        public static final class Builder {

            private NativeAdListener listener;

            public Builder withAdListener(NativeAdListener listener) {
                this.listener = listener;
                return this;
            }

            public NativeLoadAdConfig build() {
                return new NativeLoadAdConfig(listener);
            }
        }
    }
}
