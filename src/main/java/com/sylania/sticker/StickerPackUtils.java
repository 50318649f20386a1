/*
 * Builds the content URI for one sticker image in the exact shape that openAssetFile matches.
 */
package com.sylania.sticker;

import android.net.Uri;

public class StickerPackUtils {

    /** content://&lt;authority&gt;/stickers_asset/&lt;identifier&gt;/&lt;fileName&gt; of this app's provider. */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        // appendPath encodes each segment, so a name with spaces or slashes still stays a single
        // segment.
        return new Uri.Builder().scheme("content").authority(StickerContentProvider.CONTENT_PROVIDER_AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }
}
