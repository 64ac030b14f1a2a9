/*
 * Tests the steps before the compose screen. It covers the share button opening the camera (or,
 * for a guest, sign-in), the shutter photo saved square after switching to the front camera, a
 * gallery pick cropped square, a chosen filter reaching the compose screen, and going back one
 * step at a time. It uses ComposeFlow's steps and shadows, and feeds the results of screens opened
 * for a result back by hand with receiveResult.
 */
package com.zennero.Zennero.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.activity.ImageFilterActivity;
import com.zennero.Zennero.composer.EasyCameraComposer;
import com.zennero.Zennero.login.LoginActivity;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.photo.deprecated.PickImageActivity2;
import com.zennero.Zennero.share.old_compose_beat.ComposeBeatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ComposeFlow.CameraWithPicture.class, ComposeFlow.PlayServicesPresent.class}, instrumentedPackages = "com.google.android.gms.common")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndFilterTest {

    @Test
    public void shareButtonOpensTheCamera() throws Exception {
        MainActivity main = ComposeFlow.signedInMain("alice@example.com", "alicepass1");
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals(EasyCameraComposer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestIsSentToSignInInstead() throws Exception {
        // No user is saved after the reset, so the main screen opens as a guest.
        StandIn.fresh(StandIn.SAMPLE_DATA);
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        // The menu item goes straight to onOptionsItemSelected rather than being clicked from the
        // menu.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_share));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutterSavesASquarePhotoForTheBeatAfterSwitchingCamera() throws Exception {
        EasyCameraComposer composer = ComposeFlow.openCamera(ComposeFlow.signedInMain("alice@example.com", "alicepass1"));
        composer.findViewById(R.id.switch_cam).performClick();
        // After switching, the surface is handed over again so a camera is opened. Id 1 is the
        // front camera signedInMain registered.
        composer.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        ImageFilterActivity filters = ComposeFlow.takePhoto(composer);
        Bitmap saved = BitmapFactory.decodeFile(BeatCreator.getSingleton().getImageUri().getPath());
        // The 40x30 shutter picture is saved square at its shorter side, 30x30.
        assertEquals(30, saved.getWidth());
        assertEquals(30, saved.getHeight());
        // Seven filters are listed for the photo.
        assertEquals(7, ((android.widget.GridView) filters.findViewById(R.id.filterOptions)).getAdapter().getCount());
    }

    @Test
    public void galleryPickIsCroppedSquareAndGoesToTheFilters() throws Exception {
        EasyCameraComposer composer = ComposeFlow.openCamera(ComposeFlow.signedInMain("alice@example.com", "alicepass1"));
        composer.findViewById(R.id.pick_from_gallery).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(composer).getNextStartedActivityForResult();
        PickImageActivity2 picker = Robolectric.buildActivity(PickImageActivity2.class, toGallery.intent).setup().get();
        // The picker at once starts the crop library's pick request.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);

        File chosen = File.createTempFile("gallery", ".jpg");
        // A 50x20 picture written to a temp file acts as the gallery choice.
        Bitmap photo = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(chosen));
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(chosen), crop.intent.getData());
        // The crop request takes the chosen file and a 1:1 aspect.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));

        // An empty crop result is enough; the picker then finishes with the cropped URI as its
        // data.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Uri cropped = shadowOf(picker).getResultIntent().getData();
        shadowOf(composer).receiveResult(toGallery.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The camera screen stores the cropped URI in BeatCreator and opens the filter screen for
        // a result.
        assertEquals(cropped, BeatCreator.getSingleton().getImageUri());
        assertEquals(ImageFilterActivity.class.getName(), shadowOf(composer).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void chosenFilterGoesToTheComposeScreenWithThePhoto() throws Exception {
        ImageFilterActivity filters = ComposeFlow.takePhoto(ComposeFlow.openCamera(ComposeFlow.signedInMain("alice@example.com", "alicepass1")));
        // The URI of the shutter photo, taken before any filter is applied.
        Uri photo = BeatCreator.getSingleton().getImageUri();
        ComposeBeatActivity compose = ComposeFlow.chooseFilter(filters, 2);
        // After chooseFilter, BeatCreator's URI points to a non-empty file, and the compose screen
        // shows an image.
        Uri filtered = BeatCreator.getSingleton().getImageUri();
        assertTrue(new File(filtered.getPath()).length() > 0);
        assertNotNull(((ImageView) compose.findViewById(R.id.user_generated)).getDrawable());
        assertNotNull(photo);
    }

    @Test
    public void cancelReturnsToTheStepBefore() throws Exception {
        EasyCameraComposer composer = ComposeFlow.openCamera(ComposeFlow.signedInMain("alice@example.com", "alicepass1"));
        ImageFilterActivity filters = ComposeFlow.takePhoto(composer);
        ComposeBeatActivity compose = ComposeFlow.chooseFilter(filters, 0);

        compose.onBackPressed();
        assertTrue(compose.isFinishing());
        // Backing out of compose finishes it. Its result, with no data, goes back to the filter
        // screen, which must stay open.
        shadowOf(filters).receiveResult(new Intent(filters, ComposeBeatActivity.class), shadowOf(compose).getResultCode(), null);
        assertFalse(filters.isFinishing());

        filters.onBackPressed();
        // Going back from the filter screen likewise returns to the camera screen, which stays
        // open.
        shadowOf(composer).receiveResult(new Intent(composer, ImageFilterActivity.class), shadowOf(filters).getResultCode(), null);
        assertFalse(composer.isFinishing());
    }
}
