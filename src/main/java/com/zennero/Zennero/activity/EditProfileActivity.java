/*
 * Lets the signed-in user change their profile and cover pictures, edit their description, switch
 * private mode and open the password screen. Tapping a picture records which one is targeted in
 * mPicType and opens a picker. onActivityResult previews the chosen image and keeps its Uri as a
 * pending upload. Saving runs a chain, each step starting the next from its success callback: the
 * description update (only when the text changed), then the cover upload, then the profile picture
 * upload, after which the activity finishes. All steps share one progress dialog. Private mode is
 * sent to the server at once, apart from saving.
 */
package com.zennero.Zennero.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditProfileActivity extends StackActivity {
    /**
     * Read once when the activity is built. It supplies the initial pictures, the username and the
     * description baseline.
     */
    protected CurrentUser user = BaseApplication.getInstance().getUserManager().getCurrentUser();
    /**
     * Uri of the image the picker returned, or the camera output file set before capture.
     * onActivityResult consumes it and resets it to null.
     */
    protected Uri mMediaUri;
    protected ImageView cover_pic;
    protected CircleImageView user_icon;
    /**
     * One progress dialog for the whole save chain. Whichever step ends the chain, by failing or
     * by finishing last, dismisses it.
     */
    private ProgressDialog pd;
    protected EditText editDescriptionView;
    /**
     * Baseline that save compares against to decide whether a description request is needed. It is
     * assigned only in onCreate.
     */
    private String previousDescription;

    /**
     * Request codes used by mDialogListener. The picture click listener uses 3001 instead.
     */
    public static final int PICK_PHOTO_REQUEST = 1;
    public static final int TAKE_PHOTO_REQUEST = 0;
    public static final int SET_PROFILE_PIC = 2;
    public static final int SET_COVER_PIC = 3;

    public static final String PRIVACY_PUBLIC = "0";
    public static final String PRIVACY_PRIVATE = "1";

    public static final int UPLOAD_PROFILE_PIC = 0;
    public static final int UPLOAD_COVER_BEAT_PIC = 1;
    /**
     * Overwritten by setPicClickListener with SET_PROFILE_PIC or SET_COVER_PIC before the picker
     * opens. onActivityResult reads it to choose the target view and field.
     */
    protected int mPicType = UPLOAD_PROFILE_PIC;
    /**
     * Pending uploads. A non-null value means the save chain will upload that picture.
     */
    protected Uri mProfilePicUri;
    protected Uri mCoverBeatPicUri;
    private CheckBox privateModeCheckBox;

    /**
     * Set to true only when a new picture has been picked. It makes onBackPressed warn about
     * unsaved changes. Editing the description alone does not set it.
     */
    private boolean unchanged_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        unchanged_save = false;

        cover_pic = (ImageView) findViewById(R.id.cover_pic);
        user_icon = (CircleImageView) findViewById(R.id.user_icon);
        TextView username = (TextView) findViewById(R.id.username);
        View change_password = findViewById(R.id.change_password_layout);
        ImageView refresh_user_icon = (ImageView) findViewById(R.id.refresh_icon_small);
        ImageView refresh_cover_pic = (ImageView) findViewById(R.id.refresh_icon_big);
        editDescriptionView = (EditText) findViewById(R.id.edit_profile_description);

        user_icon.setBorderWidth(1);
        user_icon.setBorderColor(Color.WHITE);

        // Both images load asynchronously through Universal Image Loader with the shared default
        // display options.
        ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), user_icon, CommonUtils.getDefaultDisplayImageOptions());
        ImageLoader.getInstance().displayImage(user.getProfileCoverBeatUrl(), cover_pic, CommonUtils.getDefaultDisplayImageOptions());

        // The small refresh icon and the avatar both target the profile picture. The big refresh
        // icon and the cover image both target the cover picture.
        refresh_user_icon.setOnClickListener(new setPicClickListener(SET_PROFILE_PIC));
        refresh_cover_pic.setOnClickListener(new setPicClickListener(SET_COVER_PIC));
        user_icon.setOnClickListener(new setPicClickListener(SET_PROFILE_PIC));
        cover_pic.setOnClickListener(new setPicClickListener(SET_COVER_PIC));

        username.setText(user.getUsername());
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this, PasswordActivity.class);
                startActivity(intent);
            }
        });

        privateModeCheckBox = (CheckBox) findViewById(R.id.privateModeCheckBox);
        // The checkbox state is set before its listener is attached, so showing the stored value
        // does not send a server request.
        if (BaseApplication.getInstance().getUserManager().getCurrentUser() != null) {
            CurrentUser cur = BaseApplication.getInstance().getUserManager().getCurrentUser();
            privateModeCheckBox.setChecked(cur.isPrivateMode());
        }
        privateModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The server is asked first. The local user is changed and committed only in
                // onSuccess, while a failure is logged and the checkbox is set back.
                final CompoundButton.OnCheckedChangeListener checkedListener = this;
                // Each toggle sends its own request, and nothing blocks a second toggle while one
                // is pending.
                BaseApplication.getInstance().getUserManager().updatePrivateMode(isChecked, new CurrentUserModel.UpdateDetailListener() {
                    @Override
                    public void onSuccess() {
                        // The local user is changed and persisted with commit only after the
                        // server accepts the change.
                        BaseApplication.getInstance().getUserManager().getCurrentUser().setPrivateMode(isChecked);
                        BaseApplication.getInstance().getUserManager().commit();
                        Slog.i(getClass(), "changed private mode to ", isChecked);
                    }

                    @Override
                    public void onFailure(int statusCode, String error, String message) {
                        Slog.i(getClass(), "fail to change private mode to ", isChecked, "reason", error);
                        // The listener is detached while the checkbox is reverted, so
                        // setChecked(!isChecked) does not fire another update request. It is then
                        // reattached through the self-reference captured above.
                        privateModeCheckBox.setOnCheckedChangeListener(null);
                        privateModeCheckBox.setChecked(!isChecked);
                        privateModeCheckBox.setOnCheckedChangeListener(checkedListener);
                    }
                });
            }
        });

        previousDescription = user.getUserDescription();
        if (user.getUserDescription() != null) {
            editDescriptionView.setText(user.getUserDescription());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Only the picker result (3001) carries the Uri in data. For a camera capture,
            // mMediaUri already holds the output file chosen before launch.
            if(requestCode == 3001 && data != null)
                mMediaUri = data.getData();

            if (mMediaUri != null) {

                // For example, tapping the cover sets mPicType to 3, so the image is previewed in
                // cover_pic and stored in mCoverBeatPicUri. A type matching neither branch shows
                // nothing and stores nothing.
                if (mPicType == SET_PROFILE_PIC) {
                    ImageLoader.getInstance().displayImage(mMediaUri.toString(), user_icon, CommonUtils.getDefaultDisplayImageOptions());

                    mProfilePicUri = mMediaUri;
                    unchanged_save = true;
                }
                else if (mPicType == SET_COVER_PIC) {
                    ImageLoader.getInstance().displayImage(mMediaUri.toString(), cover_pic, CommonUtils.getDefaultDisplayImageOptions());
                    mCoverBeatPicUri = mMediaUri;

                    unchanged_save = true;
                }
                // Cleared so that a later result without data cannot reuse a stale Uri.
                mMediaUri = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasMsgToSend;

        // Returns true as soon as save starts, because the outcome arrives later in callbacks.
        if (item.getItemId() == R.id.action_save) {
            save();
            hasMsgToSend = true;
        } else {
            hasMsgToSend = super.onOptionsItemSelected(item);
        }

        return hasMsgToSend;
    }

    private void save() {
        // Any dialog still showing from an earlier save is dismissed first, so repeated taps do
        // not stack dialogs.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = AlertDialogUtils.showProgress(EditProfileActivity.this, getResources().getString(R.string.updating),
                getResources().getString(R.string.please_wait), true, false);

        // The trimmed text is compared with the baseline. When the baseline is null, equals
        // returns false, so even an empty field sends an update: a null description and an empty
        // field send "".
        if (!editDescriptionView.getText().toString().trim().equals(previousDescription)) {

            final String descriptionString;
            // An empty field maps to "", which the update sends to clear the description.
            if (editDescriptionView.getText() != null && editDescriptionView.getText().length() != 0) {
                descriptionString = editDescriptionView.getText().toString().trim();
            } else {
                descriptionString = "";
            }
            CurrentUserModel.UpdateDetailListener listener = new CurrentUserModel.UpdateDetailListener() {
                @Override
                public void onSuccess() {
                    Slog.i(getClass(), "Updated profile description");
                    // The event is posted after each successful step, so listeners can refresh
                    // after every part of the save.
                    BusProvider.getInstance().post(new BusProvider.OnUpdateProfileEvent());

                    // The chain continues only on success. On failure it stops: no pictures are
                    // uploaded, the activity stays open and an alert shows the error.
                    saveCoverBeat();
                }

                @Override
                public void onFailure(int statusCode, String error, String message) {
                    // Hide the progress dialog
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    Slog.i(getClass(), "Failed update profile description", statusCode, error, message);
                    AlertDialogUtils.show(EditProfileActivity.this, getResources().getString(R.string.dialog_update_desc_fail) + error);
                }
            };

            BaseApplication.getInstance().getUserManager().updateDetail(descriptionString, listener);
        }
        else {
            saveCoverBeat();
        }
    }

    private void saveCoverBeat() {
        // The dialog is created only if none exists. When this step is reached through save, a
        // dialog is already showing.
        if (pd == null) {
            pd = AlertDialogUtils.showProgress(EditProfileActivity.this, getResources().getString(R.string.updating),
                    getResources().getString(R.string.please_wait), true, false);
        }

        if (mCoverBeatPicUri != null) {
            // The cover picture is uploaded before the profile picture. Either upload starts only
            // after the previous step succeeded.
            BaseApplication.getInstance().getUserManager().uploadCoverBeatPic(mCoverBeatPicUri, new CurrentUserModel.UpdateDetailListener() {
                @Override
                public void onSuccess() {
                    Slog.i(getClass(), "Updated cover pic");
                    BusProvider.getInstance().post(new BusProvider.OnUpdateProfileEvent());

                    saveProfilePic();
                }

                @Override
                public void onFailure(int statusCode, String error, String message) {

                    // Hide the progress dialog
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // A failed cover upload stops the chain before the profile picture, leaves the
                    // activity open and is only logged, with no alert.
                    Slog.i(getClass(), "Failed update cover pic", statusCode, error, message);
                }
            });
        }
        else {
            saveProfilePic();
        }
    }

    private void saveProfilePic() {
        // This uses the same guard as saveCoverBeat, so a fresh dialog appears only when none was
        // created earlier.
        if (pd == null) {
            pd = AlertDialogUtils.showProgress(EditProfileActivity.this, getResources().getString(R.string.updating),
                    getResources().getString(R.string.please_wait), true, false);
        }

        if (mProfilePicUri != null) {
            BaseApplication.getInstance().getUserManager().uploadProfilePic(mProfilePicUri, new CurrentUserModel.UpdateDetailListener() {
                @Override
                public void onSuccess() {
                    Slog.i(getClass(), "Updated profile pic");
                    BusProvider.getInstance().post(new BusProvider.OnUpdateProfileEvent());

                    // Hide the progress dialog
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // This step ends the chain, so the activity finishes only after every
                    // requested change has succeeded.
                    finish();
                }

                @Override
                public void onFailure(int statusCode, String error, String message) {
                    // Hide the progress dialog
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The activity stays open with the pending Uris intact, so the user can save
                    // again.
                    Slog.i(getClass(), "Failed update profile pic", statusCode, error, message);
                }
            });
        }
        else {
            // With no profile picture pending, the chain is complete, so the dialog is dismissed
            // and the activity finishes.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only while a picked picture is unsaved. Save runs the same chain as
        // the menu item. Discard clears the flag and finishes without uploading.
        if (unchanged_save) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.dialog_unsaved_warning))
                    .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            save();
                        }
                    }).setNegativeButton(getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    unchanged_save = false;
                    finish();
                }
            }).show();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Remembers which picture a view targets. On click it copies that into mPicType before the
     * picker starts, so onActivityResult knows where the returned image belongs.
     */
    private class setPicClickListener implements View.OnClickListener {
        private int picType;
        private setPicClickListener(int type) {
            picType = type;
        }

        @Override
        public void onClick(View v) {
            mPicType = picType;

            Intent intent = new Intent(EditProfileActivity.this, PickImageActivity2.class);
            // The same code 3001 goes both in the extra and as the request code, and
            // onActivityResult matches on that code.
            intent.putExtra("request_code", 3001);
            startActivityForResult(intent, 3001);
        }
    }

    /**
     * Handles a two-item choice: position 0 starts a camera capture into a new file, and position
     * 1 opens a content picker for any image type.
     */
    protected DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: //Take photo
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // When no output Uri can be made, because storage is not mounted or the
                    // directory cannot be created, the camera is not launched and nothing is
                    // reported.
                    mMediaUri = getOutputMediaFileUri();
                    if (mMediaUri != null) {
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                        startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST);
                    }
                    break;

                case 1: //Choose photo
                    Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    choosePhotoIntent.setType("image/*");
                    // The result is delivered with PICK_PHOTO_REQUEST. onActivityResult reads data
                    // only for 3001 and otherwise uses mMediaUri.
                    startActivityForResult(choosePhotoIntent, PICK_PHOTO_REQUEST);
                    break;
            }

        }

        private Uri getOutputMediaFileUri() {
            if (isExternalStorageAvailable()) {
                //get the Uri

                //1. Get the external storage directory
                String appName = EditProfileActivity.this.getString(R.string.app_name);
                // Captures go into a subdirectory named after the app under the shared public
                // Pictures directory.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);

                //2. Create our subdirectory
                if (!mediaStorageDir.exists()) {
                    // If mkdirs fails, null is returned, which the caller treats as storage being
                    // unavailable.
                    if (!mediaStorageDir.mkdirs()) {

                        return null;
                    }
                }

                //3. Create a file name
                File mediaFile;
                Date now = new Date();
                // File names follow the pattern IMG_yyyyMMdd_HHmmss.jpg. Locale.US keeps the
                // digits ASCII. Two captures within the same second get the same name.
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);

                String path = mediaStorageDir.getPath() + File.separator;
                mediaFile = new File(path + "IMG_" + timestamp + ".jpg");

                Slog.i(getClass(), "File:", Uri.fromFile(mediaFile));

                //4. Return the file's Uri
                return Uri.fromFile(mediaFile);
            }
            else
                return null;
        }

        private boolean isExternalStorageAvailable() {
            String state = Environment.getExternalStorageState();

            // Only MEDIA_MOUNTED counts as available. Read-only or removed states return false, so
            // no capture is attempted.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            else {
                return false;
            }
        }
    };
}
