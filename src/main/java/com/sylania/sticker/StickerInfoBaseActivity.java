package com.sylania.sticker;

import android.app.Activity;

/** Base of the pack info screen. */
public abstract class StickerInfoBaseActivity extends Activity {
}
