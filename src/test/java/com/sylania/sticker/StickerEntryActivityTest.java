/*
 * Starts the app's launcher entry as Android would. It checks that the entry hands the first
 * shipped pack to the details screen and then closes. StickerAppRun reuses the two helpers.
 */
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

    /** Starts the activity that the manifest's launcher intent resolves to, as Android does. */
    static Activity startLauncher() throws ClassNotFoundException {
        final Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher intent, whose component names the entry activity.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that an explicit intent names. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. The class is loaded by that name and driven through
        // create, start and resume by setup.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void launcherOpensDetailsWithShippedPackAndFinishes() throws Exception {
        final Activity launcher = startLauncher();

        final Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), next.getComponent().getClassName());
        final StickerPack pack = next.getParcelableExtra("sticker_pack");
        // shapes, with three stickers, is the pack that contents.json lists first.
        assertEquals("shapes", pack.identifier);
        assertEquals(3, pack.stickers.size());
        assertTrue(launcher.isFinishing());
    }
}
