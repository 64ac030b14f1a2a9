/*
 * Checks the update prompt from a cold start. versionData writes a version answer to a temporary
 * JSON file, and its path goes to StandIn. Each run launches Init, then the MainActivity that Init
 * started, and waits for the "update" fragment. The first answer gives a newer latest version with
 * a change log; the second also sets min_supported to that version, which the test expects to make
 * the update forced.
 */
package com.zennero.Zennero.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Puts the given text under "version", so {"latest":7} becomes {"version":{"latest":7}}. The
     * text is inserted unescaped, so it must itself be valid JSON; the result is written in UTF-8
     * and the file's path is returned.
     */
    private static String versionData(String version) throws Exception {
        File data = File.createTempFile("version", ".json");
        Files.write(data.toPath(), ("{\"version\":" + version + "}").getBytes("UTF-8"));
        return data.getPath();
    }

    /** The backend, with a newer version, is up before the application is created. */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start(versionData("{\"latest\":7,\"change_log\":\"Faster feed\"}"));
    }

    /** Init, then the main screen, which shows the prompt once the version check answers. */
    private static VersionUpdateDialogFragment startToThePrompt() {
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        // The prompt is added only after the version check answers, so the tag is given as a
        // condition to wait on, not read once.
        StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        return (VersionUpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
    }

    @Test
    public void theMainScreenOffersANewerVersionAndForcesAnUnsupportedOne() throws Exception {
        AlertDialog prompt = (AlertDialog) startToThePrompt().getDialog();
        assertTrue(String.join("", StandIn.texts(prompt.getWindow())).contains("Faster feed"));
        // The first answer has no min_supported, so the test expects an optional update whose
        // negative button is shown.
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper tasks so the click has started the store activity before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(AppController.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zennero.Zennero", store.getDataString());

        // The new answer must be in place before the second launch, because the prompt reflects
        // whatever the version check gets at start.
        StandIn.fresh(versionData("{\"latest\":7,\"min_supported\":7}"));
        VersionUpdateDialogFragment forcedPrompt = startToThePrompt();
        assertFalse(forcedPrompt.isCancelable());
        AlertDialog forced = (AlertDialog) forcedPrompt.getDialog();
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
