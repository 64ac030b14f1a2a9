/*
 * Walks the app from a fresh backend to the compose screen, one step per method: signedInMain,
 * openCamera, takePhoto with openFilters, and chooseFilter, with openCompose chaining them all.
 * Each step builds the next activity from the intent the previous one started, then waits on the
 * main looper until that screen has content. signedInMain also sets up the device: the picture the
 * shadowed camera returns, two cameras, and mounted storage. Tests using these steps must register
 * CameraWithPicture and PlayServicesPresent as shadows. The static main field keeps the last main
 * screen so tests can read its feed after posting.
 */
package com.zennero.Zennero.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.activity.ImageFilterActivity;
import com.zennero.Zennero.composer.EasyCameraComposer;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.share.old_compose_beat.ComposeBeatActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way from the main screen's share button to the compose screen, on the devices a test sets:
 * a back and a front camera whose shutter hands over a 40x30 JPEG, mounted storage, Play services.
 */
final class ComposeFlow {

    /** Robolectric's camera, handing the picture the test made to the JPEG callback. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * Shared between signedInMain, which sets it, and takePicture, which hands it out, so it
         * must be set before any shutter press.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, with a null camera; the shutter and raw callbacks
            // are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** A device with Play services. */
    @Implements(className = "com.google.android.gms.common.zze")
    public static class PlayServicesPresent {
        /**
         * Every availability check on the shadowed class returns SUCCESS. The shadow applies only
         * because the tests instrument com.google.android.gms.common.
         */
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The main screen of the last signedInMain. */
    static MainActivity main;

    private ComposeFlow() {}

    static MainActivity signedInMain(String email, String password) throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser(email, password);
        // Clears beat data a previous test may have left in the BeatCreator singleton.
        BeatCreator.clearData();
        // A 40x30 red bitmap compressed at quality 90 becomes the photo every shutter press
        // returns. Because it is wider than it is high, tests can see the square crop: 40x30
        // becomes 30x30.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraWithPicture.picture = jpeg.toByteArray();
        // Camera 0 faces back and camera 1 faces front, so switching camera opens id 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Code that checks the external storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        return main;
    }

    /** Share button → camera screen, its preview surface ready. */
    static EasyCameraComposer openCamera(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_share);
        EasyCameraComposer composer = Robolectric.buildActivity(EasyCameraComposer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The preview surface is handed over by calling the listener directly with a 1080x1920
        // size; the camera screen's preview setup that hangs on this callback runs only then.
        composer.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        return composer;
    }

    /** Shutter → the filter screen, its filters listed. */
    static ImageFilterActivity takePhoto(final EasyCameraComposer composer) {
        composer.findViewById(R.id.shutter).performClick();
        // peek waits without taking the intent, so it can then be taken as a for-result start.
        StandIn.waitFor(() -> shadowOf(composer).peekNextStartedActivity() != null);
        return openFilters(shadowOf(composer).getNextStartedActivityForResult().intent);
    }

    static ImageFilterActivity openFilters(Intent intent) {
        final ImageFilterActivity filters = Robolectric.buildActivity(ImageFilterActivity.class, intent).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) filters.findViewById(R.id.filterOptions);
        StandIn.waitFor(() -> {
            // Idles 300 ms per check so the filter previews can be made and the grid filled.
            idle(300);
            return grid.getAdapter().getCount() > 0;
        });
        return filters;
    }

    /** Filter at this position, Next → the compose screen. */
    static ComposeBeatActivity chooseFilter(final ImageFilterActivity filters, int position) {
        ((android.widget.GridView) filters.findViewById(R.id.filterOptions)).performItemClick(null, position, position);
        filters.findViewById(R.id.nextButton).performClick();
        StandIn.waitFor(() -> shadowOf(filters).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ComposeBeatActivity.class, shadowOf(filters).getNextStartedActivityForResult().intent).setup().get();
    }

    static ComposeBeatActivity openCompose(String email, String password) throws Exception {
        // Filter position 1 is the choice used by every test that only needs a compose screen.
        return chooseFilter(takePhoto(openCamera(signedInMain(email, password))), 1);
    }

    /** Signs in again through the backend's /login with this Facebook token, as a Facebook user. */
    static void signInWithFacebook(String token) throws Exception {
        // Must run after signedInMain. The JSON returned by the backend's /login becomes the
        // current user, marked as a Facebook user with this token.
        com.zennero.Zennero.network.SBUser.setCurrentUserWhichIsFacebook(com.zennero.Zennero.unit.CurrentUser.newCurrentUser(
                new com.google.gson.JsonParser().parse(StandIn.http("POST", "/login", null, null, "facebook_access_token=" + token))), token);
    }

    /** GET from the stand-in backend as the signed-in user. */
    static String get(String path) throws Exception {
        com.zennero.Zennero.network.SBUser user = com.zennero.Zennero.network.SBUser.currentUser();
        // Needs a current user, whose session token and username go with the request.
        return StandIn.http("GET", path, user.getSession_token(), user.getUsername(), null);
    }

    /** The message of the dialog shown last. */
    static String lastDialogMessage() {
        // If no dialog was shown, dialog is null and this line throws, failing the test.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper with the clock moving on (animations, Picasso's batches). */
    static void idle(long millis) {
        // idleFor moves Robolectric's clock forward while running due tasks, so delayed work such
        // as animations runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
