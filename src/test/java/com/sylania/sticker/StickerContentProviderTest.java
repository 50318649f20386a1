/*
 * Queries the real provider through the application's content resolver, against the single shipped
 * pack. It checks metadata rows, sticker rows, unknown identifiers, and file serving of images
 * through the cache.
 */
package com.sylania.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a content URI on the provider's authority from a relative path such as
     * metadata/shapes.
     */
    private Cursor query(String path) {
        return resolver.query(Uri.parse("content://" + StickerContentProvider.CONTENT_PROVIDER_AUTHORITY + "/" + path),
                null, null, null, null);
    }

    @Test
    public void servesPackMetadataAndStickers() {
        try (Cursor all = query("metadata"); Cursor pack = query("metadata/shapes"); Cursor stickers = query("stickers/shapes")) {
            // There is one shipped pack, so the all-packs query has one row and its sticker list
            // has three.
            assertEquals(1, all.getCount());
            assertTrue(pack.moveToFirst());
            assertEquals("Shapes", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Sylania", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals(3, stickers.getCount());
            assertTrue(stickers.moveToFirst());
            // The first sticker row is the first name in contents.json, because the loader keeps
            // the file's order.
            assertEquals("01_circle.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        }
    }

    @Test
    public void unknownPackGivesNoRows() {
        try (Cursor pack = query("metadata/nope"); Cursor stickers = query("stickers/nope")) {
            // Unknown identifiers give empty cursors rather than an exception.
            assertEquals(0, pack.getCount());
            assertEquals(0, stickers.getCount());
        }
    }

    @Test
    public void assetUriOpensToTheFilesBytes() throws Exception {
        // Twice: the second open is served from the copy that the first one made.
        for (int i = 0; i < 2; i++) {
            try (InputStream served = resolver.openInputStream(StickerPackUtils.getStickerAssetUri("shapes", "02_square.webp"));
                 InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("shapes/02_square.webp")) {
                // Compares the served bytes with the asset's own bytes, both read in full.
                assertArrayEquals(asset.readAllBytes(), served.readAllBytes());
            }
        }
        // A file absent from the assets fails the copy, which surfaces as FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> resolver.openInputStream(StickerPackUtils.getStickerAssetUri("shapes", "missing.webp")));
    }
}
