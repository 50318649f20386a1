/* Stand-in for Meta's Audience Network SDK, not rebuilt here: no real ad is fetched. */
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

/** An empty image: it takes no room, where a plain View would fill its container. */
public class AdOptionsView extends ImageView {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
