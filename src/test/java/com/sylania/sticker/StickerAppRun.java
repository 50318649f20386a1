/*
 * Drives the launcher and the details screen it opens, then lets queued main-thread work and the
 * background check finish. It prints the header texts, the cell count and which parts are visible,
 * and asserts nothing.
 */
package com.sylania.sticker;

import static com.sylania.sticker.StickerPackDetailsActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as a user would, in Robolectric, and prints what the details screen shows. Not a
 * test (surefire's default run leaves it out); run it with: mvn -q test -Dtest=StickerAppRun
 */
@RunWith(RobolectricTestRunner.class)
public class StickerAppRun {

    /**
     * Throws NullPointerException when the layout has no view with that id.
     */
    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void run() throws Exception {
        // The launcher starts the details screen and finishes, so the intent it fired is picked up
        // here and started by hand.
        final Intent next = shadowOf(StickerEntryActivityTest.startLauncher()).getNextStartedActivity();
        final Activity details = StickerEntryActivityTest.start(next);
        // Runs main-looper tasks posted with delays of up to two seconds, including the screen's
        // delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The added check runs on a background thread; its answer then comes on the main looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The child count covers only the cells laid out in the window, not the pack's full
        // sticker count.
        System.out.println("screen: " + details.getClass().getSimpleName()
                + "\ntitle: " + text(details, R.id.tvTitle)
                + "\nname: " + text(details, R.id.pack_name)
                + "\npublisher: " + text(details, R.id.author)
                + "\nsize: " + text(details, R.id.pack_size)
                + "\nsticker cells: " + ((GridView) details.findViewById(R.id.sticker_list)).getChildCount()
                + "\nadd button shows: " + shows(details, R.id.add_to_whatsapp_button)
                + "\nalready-added text shows: " + shows(details, R.id.already_added_text)
                + "\nnative ad shows: " + shows(details, R.id.native_ad_container));
    }
}
