/*
 * Builds the pack list in the JSON file's order. The whole file is read into memory, and each
 * pack's sticker names become Sticker objects sized by opening each asset. Any read or parse
 * failure aborts the whole load with one IllegalStateException.
 */
package com.sylania.sticker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the packs that ship in the app: assets/contents.json, with each pack's images in
 * assets/&lt;identifier&gt;/. The stickers' sizes are measured from those files.
 */
public class StickerPackLoader {

    public static List<StickerPack> fetchStickerPacks(Context context) {
        try (InputStream in = context.getAssets().open("contents.json")) {
            final ByteArrayOutputStream json = new ByteArrayOutputStream();
            in.transferTo(json);
            // The root must be an object holding a sticker_packs array; otherwise getJSONArray
            // throws JSONException.
            final JSONArray packs = new JSONObject(json.toString("UTF-8")).getJSONArray("sticker_packs");
            final List<StickerPack> stickerPacks = new ArrayList<>();
            for (int i = 0; i < packs.length(); i++) {
                final JSONObject pack = packs.getJSONObject(i);
                final String identifier = pack.getString("identifier");
                final JSONArray files = pack.getJSONArray("stickers");
                final List<Sticker> stickers = new ArrayList<>();
                for (int j = 0; j < files.length(); j++) {
                    final String file = files.getString(j);
                    // Opening the descriptor both checks that the file exists and gives its
                    // length. A missing file throws IOException, which fails the load of every
                    // pack.
                    try (AssetFileDescriptor fd = context.getAssets().openFd(identifier + "/" + file)) {
                        stickers.add(new Sticker(file, fd.getLength()));
                    }
                }
                // name, publisher and tray_image_file are required and throw when absent; the
                // three optional fields become empty strings when absent.
                stickerPacks.add(new StickerPack(identifier, pack.getString("name"),
                        pack.getString("publisher"), pack.getString("tray_image_file"),
                        pack.optString("publisher_email"), pack.optString("publisher_website"),
                        pack.optString("privacy_policy_website"), stickers));
            }
            return stickerPacks;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("could not read the sticker packs from contents.json", e);
        }
    }
}
