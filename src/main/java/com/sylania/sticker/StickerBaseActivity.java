/*
 * Builds the intent that asks WhatsApp to add a pack. The intent names the pack and this app's
 * provider authority, so the receiving app knows which provider to query. When nothing can take
 * the intent, the user is warned instead.
 */
package com.sylania.sticker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/** Base of the details screen: hands a pack to WhatsApp's add flow. */
public abstract class StickerBaseActivity extends Activity {

    private static final int ADD_PACK = 200;

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        final Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the action, so the screen stays open and only shows a
            // toast.
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }
}
