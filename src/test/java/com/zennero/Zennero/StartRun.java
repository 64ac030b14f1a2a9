/*
 * Drives the app from Init as if a user opened it. It optionally saves a signed-in user first.
 * Then it follows each activity's next started intent until one starts nothing. It waits three
 * seconds, and prints the final activity, its visible texts, and those of the latest dialog if
 * still showing.
 */
package com.zennero.Zennero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zennero.Zennero.main.Init;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs main.Init under Robolectric against the stand-in backend with
 * the data file -Dzennero.data (the sample by default), signed in when -Dzennero.user=email:password
 * is given, and prints where the app lands and the texts its screen shows (and those of a dialog
 * it shows, such as the update prompt).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    /** The backend is up before the application is created, as on a phone. */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start(System.getProperty("zennero.data", StandIn.SAMPLE_DATA));
    }

    @Test
    public void start() throws Exception {
        String user = System.getProperty("zennero.user", "");
        // Splits at the first colon, so a password may itself contain colons; a value with no
        // colon signs no one in.
        if (user.contains(":")) {
            StandIn.saveSignedInUser(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
        }
        Activity activity = Robolectric.buildActivity(Init.class).setup().get();
        Intent next;
        // Each activity is built from the previous one's started intent, resolved by class name,
        // so the loop ends at the first activity that starts no other.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        long end = System.currentTimeMillis() + 3000;
        // The condition watches only the clock, so this pumps the main looper for the full 3
        // seconds and never reaches waitFor's 10-second limit.
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("Landed on: " + activity.getClass().getName());
        for (String text : StandIn.texts(activity)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            for (String text : StandIn.texts(dialog.getWindow())) {
                System.out.println("  " + text);
            }
        }
    }
}
