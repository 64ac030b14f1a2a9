/*
 * Exercises the profile editor and password change screens end to end. Each test signs in, reaches
 * its own profile through ProfileTest's navigation helpers and opens EditProfileActivity. It then
 * checks the result on SBUser and on screens opened afterwards, often as another signed-in user
 * through an invitation link. Picking an image is driven by hand: each started-for-result intent
 * is answered with receiveResult through PickImageActivity2 and the crop screen, since Robolectric
 * does not deliver activity results by itself.
 */
package com.zennero.Zennero.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soundcloud.android.crop.CropImageActivity;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.photo.deprecated.PickImageActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.zennero.Zennero.unit.User;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;

import static com.zennero.Zennero.profile.ProfileTest.click;
import static com.zennero.Zennero.profile.ProfileTest.next;
import static com.zennero.Zennero.profile.ProfileTest.openByInvitation;
import static com.zennero.Zennero.profile.ProfileTest.openOwnProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing one's profile (description, private mode, pictures) and changing the
 * password, from Init → main screen → own profile → edit, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Set by openEdit and kept so tests can inspect the profile screen after the editor has
     * closed; it is null until openEdit runs.
     */
    private AuthProfileActivity profile;

    @Before
    public void signIn() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
    }

    /**
     * The profile is opened first because the edit button lives on it; the editor is then built
     * from the intent that button started.
     */
    private EditProfileActivity openEdit() {
        profile = openOwnProfile();
        click(profile.findViewById(R.id.editProfileButton));
        return next(profile, EditProfileActivity.class);
    }

    /**
     * Fills the three fields and presses the reset menu item, then returns the screen without
     * waiting. Callers check either that it finishes or that a refusal dialog is showing.
     */
    private ChangePasswordActivity openChangePassword(String current, String fresh, String confirm) {
        EditProfileActivity edit = openEdit();
        click(edit.findViewById(R.id.change_password_layout));
        ChangePasswordActivity change = next(edit, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.current_password)).setText(current);
        ((EditText) change.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) change.findViewById(R.id.confirm)).setText(confirm);
        shadowOf(change).clickMenuItem(R.id.action_reset);
        return change;
    }

    /** Taps a picture, picks an image through PickImageActivity2 and its crop, and hands back the result. */
    private void pickPicture(EditProfileActivity edit, int viewId, int color) throws Exception {
        // A real PNG file is written because the crop screen loads the image from the file URI
        // handed back to the picker below.
        File image = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(edit.findViewById(viewId));
        // Each hop is started for a result, and the shadow records its intent so the test can
        // answer it with receiveResult in the order the real screens would.
        ShadowActivity.IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
        PickImageActivity2 picker = Robolectric.buildActivity(PickImageActivity2.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        // Answers the gallery request as if the user had picked the temporary file.
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        ShadowActivity.IntentForResult toCrop = shadowOf(picker).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        // The crop box appears once the image has loaded in the background; until then Done does nothing.
        StandIn.waitFor(() -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && crop.isFinishing());
        // Hands the crop's own result code and intent back to the picker; the picker must then
        // finish with a result that is relayed to the editor.
        shadowOf(picker).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aSavedDescriptionShowsOnTheProfileAndToOthers() throws Exception {
        EditProfileActivity edit = openEdit();
        ((EditText) edit.findViewById(R.id.edit_profile_description)).setText("Night owl");
        // Saving completes in the background, so the test polls for the editor to finish and then
        // for the profile opened earlier to show the new text.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        StandIn.waitFor(edit::isFinishing);
        StandIn.waitFor(() -> StandIn.texts(profile).contains("Night owl"));
        // Signing in as another user and opening the profile by invitation checks that the
        // description reached the server, not only the local screen.
        StandIn.saveSignedInUser("bob@example.com", "bobpass12");
        AuthProfileActivity seen = openByInvitation("alicemoon");
        StandIn.waitFor(() -> StandIn.texts(seen).contains("Night owl"));
    }

    @Test
    public void privateModeFollowsTheServersAnswer() throws Exception {
        EditProfileActivity edit = openEdit();
        CheckBox box = (CheckBox) edit.findViewById(R.id.privateModeCheckBox);
        // The sample account starts out public, so the box is unchecked before the click.
        assertFalse(box.isChecked());
        box.performClick();
        // The test waits on SBUser rather than on the box, so the box is checked only after the
        // server's answer has reached the current user.
        StandIn.waitFor(() -> SBUser.currentUser().isPrivateMode());
        assertTrue(box.isChecked());
        StandIn.saveSignedInUser("danny@example.com", "dannypass1");
        AuthProfileActivity seen = openByInvitation("alicemoon");
        StandIn.waitFor(() -> StandIn.texts(seen).contains("This account is private."));
    }

    @Test
    public void aFailedPrivateModeChangeTurnsTheBoxBack() throws Exception {
        EditProfileActivity edit = openEdit();
        CheckBox box = (CheckBox) edit.findViewById(R.id.privateModeCheckBox);
        // Calling stop on the object that fresh returns makes the click's request fail, so the box
        // has to go back to unchecked.
        StandIn.fresh(StandIn.SAMPLE_DATA).stop();
        box.performClick();
        StandIn.waitFor(() -> !box.isChecked());
    }

    @Test
    public void newCoverAndProfilePicturesAreUploadedAndShown() throws Exception {
        // The picture flow needs external storage reported as mounted before the editor opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditProfileActivity edit = openEdit();
        // The old URLs are captured so the test can show that both were replaced after saving.
        String oldPic = SBUser.currentUser().getProfilePicUrl();
        String oldCover = SBUser.currentUser().getProfileCoverPicUrl();
        pickPicture(edit, R.id.cover_pic, 0xff3366cc);
        // The crop's output file is named by the second (util/FileUtils), so a person's second pick comes later.
        Thread.sleep(1100);
        pickPicture(edit, R.id.user_icon, 0xffcc3366);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        StandIn.waitFor(edit::isFinishing);
        String pic = SBUser.currentUser().getProfilePicUrl();
        String cover = SBUser.currentUser().getProfileCoverPicUrl();
        assertNotEquals(oldPic, pic);
        assertNotEquals(oldCover, cover);
        // The profile adapter's header user must carry the same URLs, showing that the profile
        // screen took the saved user.
        User header = ((AuthProfileAdapter) profile.listView.getAdapter()).user;
        assertEquals(pic, header.getProfilePicUrl());
        assertEquals(cover, header.getProfileCoverBeatUrl());
        // Each new URL is fetched over HTTP to confirm the upload is stored and served as JPEG,
        // even though the picked files were PNG.
        for (String url : new String[] {pic, cover}) {
            HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, served.getResponseCode());
            assertEquals("image/jpeg", served.getContentType());
        }
    }

    @Test
    public void theChangedPasswordIsTheOneTheNextSignInTakes() throws Exception {
        ChangePasswordActivity change = openChangePassword("alicepass1", "newsecret9", "newsecret9");
        StandIn.waitFor(change::isFinishing);
        // Signing in again with the new password works only if the change reached the server; the
        // username check confirms that the expected account loaded.
        StandIn.saveSignedInUser("alice@example.com", "newsecret9");
        assertEquals("alicemoon", SBUser.currentUser().getUsername());
    }

    @Test
    public void aWrongCurrentPasswordIsRefused() throws Exception {
        ChangePasswordActivity change = openChangePassword("notmine12", "newsecret9", "newsecret9");
        // No waitFor comes before this check, so the refusal dialog has to be showing as soon as
        // the menu click returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The current password is wrong.", shadowOf(dialog).getMessage().toString());
        assertFalse(change.isFinishing());
    }

    @Test
    public void aConfirmationThatDiffersIsRefused() throws Exception {
        // The current password is right and the two new entries differ by one character, so the
        // refusal can only come from the confirmation check.
        ChangePasswordActivity change = openChangePassword("alicepass1", "newsecret9", "newsecret8");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The new password and its confirmation differ.", shadowOf(dialog).getMessage().toString());
        assertFalse(change.isFinishing());
    }
}
