package com.sylania.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerEntryActivityTest {

    @Test
    public void launcherOpensDetailsWithShippedPackAndFinishes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        final Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), next.getComponent().getClassName());
        final StickerPack pack = next.getParcelableExtra("sticker_pack");
        assertEquals("shapes", pack.identifier);
        assertEquals(3, pack.stickers.size());
        assertTrue(launcher.isFinishing());
    }
}
