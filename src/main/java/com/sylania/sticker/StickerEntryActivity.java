/*
 * Reads the shipped packs afresh and opens the details screen with the first one as the
 * sticker_pack extra. It then finishes, so back does not return here. An empty pack list makes
 * get(0) throw.
 */
package com.sylania.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens the details screen with the first pack that ships in the app. */
public class StickerEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent(this, StickerPackDetailsActivity.class);
        intent.putExtra("sticker_pack", StickerPackLoader.fetchStickerPacks(this).get(0));
        startActivity(intent);
        finish();
    }
}
