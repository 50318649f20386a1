/*
 * Tells whether a pack counts as added by querying another app's provider and reading a single
 * result column.
 */
package com.sylania.sticker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class StickerPackValidator {

    private static final String WHITELIST_CHECK_AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";

    /**
     * Asks WhatsApp's whitelist check whether the pack is added. False where WhatsApp is absent.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        final Uri uri = new Uri.Builder().scheme("content").authority(WHITELIST_CHECK_AUTHORITY)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.CONTENT_PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        // A null cursor or an empty one gives false; the resolver returns null when no provider
        // holds the authority. Only a result value of 1 gives true, and a cursor without that
        // column throws.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
