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
import com.zennero.Zennero.util.InstallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** The main screen once the version check at start has answered with the prompt. */
    private static VersionUpdateDialogFragment startWithVersion(String version) throws Exception {
        File data = File.createTempFile("version", ".json");
        Files.write(data.toPath(), ("{\"version\":" + version + "}").getBytes("UTF-8"));
        StandIn.fresh(data.getPath());
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        new InstallManager(AppController.getInstance());
        StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        return (VersionUpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
    }

    @Test
    public void aNewerVersionIsOfferedAndYesOpensTheStorePage() throws Exception {
        AlertDialog dialog = (AlertDialog) startWithVersion("{\"latest\":7,\"change_log\":\"Faster feed\"}").getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(AppController.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zennero.Zennero", store.getDataString());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        VersionUpdateDialogFragment prompt = startWithVersion("{\"latest\":7,\"min_supported\":7}");
        assertFalse(prompt.isCancelable());
        assertEquals(View.GONE, ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
