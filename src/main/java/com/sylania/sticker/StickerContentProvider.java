/*
 * Serves the shipped packs to other apps through content URIs. query answers pack metadata and
 * sticker lists from cursors built on each call, and openAssetFile serves each image as a real
 * file. query reads the pack list that getStickerPacks loads from the assets on first use and then
 * keeps for the provider's lifetime. URIs are routed through the static matcher, and every write
 * operation is refused.
 */
package com.sylania.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The app's sticker provider. WhatsApp reads the packs and their stickers from it with the
 * authority that the add flow hands over, and the screens show images through its asset URIs.
 */
public class StickerContentProvider extends ContentProvider {

    public static final String CONTENT_PROVIDER_AUTHORITY = "com.sylania.sticker.stickercontentprovider";
    static final String STICKERS_ASSET = "stickers_asset";

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET_FILE = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each star matches exactly one path segment, so an asset URI needs both an identifier and
        // a file name. URIs under any other authority match nothing.
        MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_FILE);
    }

    /**
     * The order here must match the values in addPackRow, since MatrixCursor pairs columns and
     * values by position.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website"};

    private List<StickerPack> stickerPacks;

    @Override
    public boolean onCreate() {
        // Nothing is loaded here, so a broken contents.json surfaces on the first query instead of
        // at provider start.
        return true;
    }

    /**
     * Loads the list once and caches it. It is synchronized because provider calls can arrive on
     * several binder threads at once; without the lock, two callers could each run the loader.
     */
    private synchronized List<StickerPack> getStickerPacks() {
        if (stickerPacks == null) {
            stickerPacks = StickerPackLoader.fetchStickerPacks(getContext());
        }
        return stickerPacks;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = MATCHER.match(uri);
        // Asset URIs also match the matcher, but only openAssetFile serves them, so they are
        // rejected here along with unknown paths.
        if (match != METADATA && match != METADATA_SINGLE_PACK && match != STICKERS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Projection, selection and sort order are ignored; every cursor carries the full fixed
        // column set for its kind.
        final MatrixCursor cursor = new MatrixCursor(match == STICKERS ? new String[]{"sticker_file_name"} : PACK_COLUMNS);
        for (StickerPack pack : getStickerPacks()) {
            if (match == METADATA) {
                addPackRow(cursor, pack);
            } else if (pack.identifier.equals(uri.getLastPathSegment())) {
                if (match == METADATA_SINGLE_PACK) {
                    addPackRow(cursor, pack);
                } else {
                    for (Sticker sticker : pack.stickers) {
                        cursor.addRow(new Object[]{sticker.imageFileName});
                    }
                }
            }
        }
        return cursor;
    }

    private static void addPackRow(MatrixCursor cursor, StickerPack pack) {
        cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite});
    }

    /**
     * Serves stickers_asset/&lt;identifier&gt;/&lt;file&gt; as a real file: the asset is copied once into
     * the cache folder and opened from there.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        final List<String> segments = uri.getPathSegments();
        // The segments are [stickers_asset, identifier, file]. So the URI for shapes and
        // 02_square.webp reads the asset shapes/02_square.webp and caches it at that same relative
        // path under the cache folder.
        final String assetPath = segments.get(1) + "/" + segments.get(2);
        final File file = new File(getContext().getCacheDir(), assetPath);
        if (!file.exists()) {
            // Creates the identifier folder, which FileOutputStream needs to exist before it can
            // open the file.
            file.getParentFile().mkdirs();
            try (InputStream in = getContext().getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            } catch (IOException e) {
                // Removes a partly written copy so that the exists check can never later serve a
                // truncated file; the next open retries the copy.
                file.delete();
                throw new FileNotFoundException("No asset " + assetPath + ": " + e.getMessage());
            }
        }
        // Offset zero with unknown length hands over the whole cached file, opened read only.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
