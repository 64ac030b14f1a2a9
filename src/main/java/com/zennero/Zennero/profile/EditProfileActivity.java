/*
 * Lets the signed-in user change their profile. onCreate fills the bound views from
 * SBUser.currentUser(); tapping either picture opens PickImageActivity2, and onActivityResult
 * previews the returned image and stores its Uri for the profile or cover slot according to
 * mPicType. The private-mode checkbox is sent to UserService at once. The description and pictures
 * wait for save(), which chains the description, cover picture and profile picture uploads so that
 * each success starts the next step and the last one finishes the activity. The progress dialog pd
 * is shared by all steps, and unchanged_save marks pending edits so that back asks whether to
 * save.
 */
package com.zennero.Zennero.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.events.ProfileDataUpdatedEvent;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.CoverPicUpdateEndPoint;
import com.zennero.Zennero.network.endpoint.PrivateModeEndPoint;
import com.zennero.Zennero.network.endpoint.ProfilePicUpdateEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.photo.deprecated.PickImageActivity2;
import com.zennero.Zennero.profile.views.ProfilePicView;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class EditProfileActivity extends BaseActivity {

    /**
     * Request codes for the camera and gallery intents started by mDialogListener.
     */
    public static final int TAKE_PHOTO_REQUEST = 0;
    public static final int PICK_PHOTO_REQUEST = 1;

    public static final int UPLOAD_PROFILE_PIC = 0;
    public static final int UPLOAD_COVER_BEAT_PIC = 1;

    /**
     * Stored in mPicType to say which picture a pick is for. mPicType starts at 0, which matches
     * neither, so onActivityResult previews nothing until a picture view has been tapped.
     */
    public static final int SET_PROFILE_PIC = 2;
    public static final int SET_COVER_PIC = 3;


    /**
     * Holds the latest picked or captured image Uri between launching a picker and
     * onActivityResult, which clears it once it has been used.
     */
    protected Uri mMediaUri;
    /**
     * Non-null only once an image was picked for that slot. saveProfilePic and saveCoverBeat
     * upload only when their Uri is set, and the Uris stay set after a failed upload, so a retry
     * sends them again.
     */
    protected Uri mProfilePicUri;
    protected Uri mCoverBeatPicUri;
    protected int mPicType = 0;
    /**
     * One progress dialog shared by the private-mode request and every step of the save chain;
     * each path dismisses it only when it is showing.
     */
    private ProgressDialog pd;

    public static final String PRIVACY_PRIVATE = "1";
    public static final String PRIVACY_PUBLIC = "0";

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.cover_pic)
    ImageView cover_pic;

    @InjectView(R.id.user_icon)
    ProfilePicView user_icon;

    @InjectView(R.id.username)
    TextView username;

    @InjectView(R.id.change_password_layout)
    View changePassword;

    @InjectView(R.id.refresh_icon_small)
    ImageView refresh_user_icon;

    @InjectView(R.id.refresh_icon_big)
    ImageView refresh_cover_pic;

    @InjectView(R.id.edit_profile_description)
    EditText editDescriptionView;

    private CheckBox privateModeCheckBox;

    /**
     * Attached to both the small refresh icon and the picture itself for each slot, with
     * SET_PROFILE_PIC or SET_COVER_PIC fixed at construction.
     */
    private class setPicClickListener implements View.OnClickListener {
        private int picType;

        private setPicClickListener(int type) {
            this.picType = type;
        }

        @Override
        public void onClick(View v) {
            // Must be recorded before the picker starts, since onActivityResult reads mPicType to
            // decide which view and Uri the result belongs to.
            mPicType = picType;

            Intent intent = new Intent(EditProfileActivity.this,PickImageActivity2.class);
            // 3001 is both passed as an extra and used as the request code; onActivityResult takes
            // the image Uri from the result data only for this code.
            int request_code= 3001;
            intent.putExtra("request_code",request_code);
            startActivityForResult(intent,request_code);
        }
    }

    private SBUser currentUser;

    private CompoundButton.OnCheckedChangeListener privateModeCheckListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Each toggle sends the new state to UserService at once rather than waiting for
            // save().
            pd = AlertDialogUtils.showProgress(EditProfileActivity.this, null, getResources().getString(R.string.loading), true, false);
            UserService.with().updatePrivateMode(isChecked, new ApiServiceDelegate<PrivateModeEndPoint>() {
                @Override
                public void success(PrivateModeEndPoint object) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // The server's reply decides the final state, so if it reports privacy_mode 0
                    // the box is unchecked even when the user checked it.
                    boolean isPrivate = (object.privacy_mode == 1);
                    // The listener is detached around setChecked so that this programmatic change
                    // does not fire it again and send a second request; it is then reattached.
                    privateModeCheckBox.setOnCheckedChangeListener(null);
                    privateModeCheckBox.setChecked(isPrivate);
                    privateModeCheckBox.setOnCheckedChangeListener(privateModeCheckListener);

                    SBUser.currentUser().setPrivateMode(isPrivate);
                    SBUser.currentUser().commitChanges();
                }

                @Override
                public void error(ZenneroError errorMessage) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    privateModeCheckBox.setOnCheckedChangeListener(null);
                    // On failure the box goes back to its state before the tap, the opposite of
                    // isChecked.
                    privateModeCheckBox.setChecked(!isChecked);
                    privateModeCheckBox.setOnCheckedChangeListener(privateModeCheckListener);

                    // The error is reported only when there is no error object or when it carries
                    // a throwable; an error without a throwable is dropped silently.
                    if(errorMessage == null || errorMessage.getThrowable() != null) {
                        AppController.getInstance().handleError(errorMessage);
                    }
                }
            });
        }
    };

    /**
     * The description as loaded in onCreate; both the text watcher and save() compare against it
     * to detect an edit.
     */
    private String previousDescription;
    /**
     * Handles a two-item chooser: item 0 captures a new photo from the camera into a file, and
     * item 1 picks an existing image from content providers.
     */
    protected DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case 0: // Take Picture
                    Intent takePhotoIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    mMediaUri = getOutputMediaFileUri();
                    // If no file Uri could be made, the camera is not started and the tap does
                    // nothing.
                    if (mMediaUri != null){
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                        startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST );
                    }
                    break;
                case 1: // Choose Photo
                    Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    choosePhotoIntent.setType("image/*");
                    startActivityForResult(choosePhotoIntent, PICK_PHOTO_REQUEST );
                    break;

            }
        }
        // Builds a file Uri in the public Pictures directory, inside a folder named after the
        // app_name string, as IMG_yyyyMMdd_HHmmss.jpg, creating the folder if needed. Returns null
        // when storage is not mounted or the folder cannot be made. The file itself is not created
        // here; the camera writes to it through EXTRA_OUTPUT.
        private Uri getOutputMediaFileUri(){
            if (isExternalStorageAvailable()) {
                //1. Get the external storage directory
                String appName = EditProfileActivity.this.getString(R.string.app_name);
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), appName);

                //2.create our subdirectory
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        return null;
                    }
                }

                //3. Create a file name
                File mediaFile;
                Date now = new Date();
                // Locale.US keeps the digits ASCII whatever the device locale. Names have
                // one-second resolution, so two captures in the same second share a file name.
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);

                String path = mediaStorageDir.getPath() + File.separator;
                mediaFile = new File(path + "IMG_" + timestamp + ".jpg");

                Timber.i("File: %s", Uri.fromFile(mediaFile));
                //4. Create the Uri object to identify the media file
                return Uri.fromFile(mediaFile);

            }else {
                return null;
            }
        }

        private boolean isExternalStorageAvailable(){

            //1.get the external storage state()
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)){
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Starts with no pending edits; only picture picks and description changes set it.
        unchanged_save = false;
        currentUser = SBUser.currentUser();
        // Binding must come before setupToolbar and before any use of the annotated fields, which
        // are null until then.
        ButterKnife.inject(this);
        setupToolbar();

        if(currentUser != null && currentUser.getProfilePicUrl() != null) {
            Picasso.with(this).load(currentUser.getProfilePicUrl()).into(user_icon);
        }

        if(currentUser != null && currentUser.getProfileCoverPicUrl() != null) {
            Picasso.with(this).load(currentUser.getProfileCoverPicUrl()).into(cover_pic);
        }
        refresh_user_icon.setOnClickListener(new setPicClickListener(SET_PROFILE_PIC));
        refresh_cover_pic.setOnClickListener(new setPicClickListener(SET_COVER_PIC));
        user_icon.setOnClickListener(new setPicClickListener(SET_PROFILE_PIC));
        cover_pic.setOnClickListener(new setPicClickListener(SET_COVER_PIC));

        if(currentUser != null && currentUser.getUsername() != null) {
            username.setText(currentUser.getUsername());
        }

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditProfileActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        privateModeCheckBox = (CheckBox) findViewById(R.id.privateModeCheckBox);
        // The initial state is set before the listener is attached, so loading it does not send a
        // private-mode update.
        if(currentUser != null) {
            privateModeCheckBox.setChecked(currentUser.isPrivateMode());
        }
        privateModeCheckBox.setOnCheckedChangeListener(privateModeCheckListener);

        if(currentUser != null) {
            previousDescription = currentUser.getUserDescription();
        }
        // The text is filled in before the watcher is added, so the initial setText does not count
        // as an edit.
        if(previousDescription != null) {
            editDescriptionView.setText(previousDescription);
        }
        editDescriptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The untrimmed text is compared with previousDescription, or with an empty string
                // when that is null. The flag is only ever set here, never cleared, so typing a
                // change and then undoing it still prompts on back.
                if(editDescriptionView.getText() != null && !editDescriptionView.getText().toString().equals(previousDescription != null ? previousDescription : "")) {
                    unchanged_save = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK){
            // For other request codes, such as the camera's, mMediaUri already holds the file Uri
            // set before launch.
            if(requestCode == 3001 && null != data){
                mMediaUri = data.getData();
            }

            if(mMediaUri != null) {
                if (mPicType == SET_PROFILE_PIC){
                    Picasso.with(this).load(mMediaUri.toString()).into(user_icon);
                    mProfilePicUri = mMediaUri;
                    unchanged_save = true;
                }
                else if (mPicType == SET_COVER_PIC) {
                    Picasso.with(this).load(mMediaUri.toString()).into(cover_pic);
                    mCoverBeatPicUri = mMediaUri;
                    unchanged_save = true;
                }
                // Cleared so that a later result without a Uri cannot reuse this one.
                mMediaUri = null;
            }
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // Consumes the click; save() finishes the activity itself once the chain succeeds.
            save();
            return true;
        } else if( id == android.R.id.home) {
            // After the back handling, the call still falls through to the superclass below.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // The trimmed text is compared with the stored description. When that description is null,
        // equals always fails, so the update is sent even for an empty field.
        if(!editDescriptionView.getText().toString().trim().equals(previousDescription)) {
            pd = AlertDialogUtils.showProgress(this, null, getResources().getString(R.string.loading), true, false);
            // An empty field sends "" as the description.
            final String descriptionString = editDescriptionView.getText() != null && editDescriptionView.getText().length() != 0? editDescriptionView.getText().toString().trim() : "";

            final Map<String, String> params = new HashMap<>();
            params.put("description", descriptionString);

            UserService.with().updateDetail(params,new ApiServiceDelegate<StandardEndPoint>() {
                @Override
                public void success(StandardEndPoint object) {
                    if(SBUser.currentUser() != null) {
                        SBUser.currentUser().setUserDescription(descriptionString);
                        SBUser.currentUser().commitChanges();
                        AppController.getInstance().getEventBus().post(new ProfileDataUpdatedEvent());
                    }
                    // The next step runs only on success; on error the chain stops and the
                    // activity stays open with pd dismissed.
                    saveCoverBeat();
                }

                @Override
                public void error(ZenneroError errorMessage) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if(errorMessage == null || errorMessage.getThrowable() != null) {
                        AppController.getInstance().handleError(errorMessage);
                    }
                }
            });
        } else {
            saveCoverBeat();
        }
    }

    private void saveCoverBeat() {
        if(mCoverBeatPicUri != null) {
            // A new dialog is created only if pd was never set; otherwise the existing pd is left
            // as it is.
            if(pd == null) {
                pd = AlertDialogUtils.showProgress(this, null, getResources().getString(R.string.loading), true, false);
            }
            UserService.with().uploadCoverPhoto(mCoverBeatPicUri, new ApiServiceDelegate<CoverPicUpdateEndPoint>() {
                @Override
                public void success(CoverPicUpdateEndPoint object) {
                    // Without a returned URL the local user is left untouched, but the chain still
                    // moves on to the profile picture.
                    if(object != null && object.cover_beat_pic_url != null) {
                        GoogleAnalyzer.createEvent("Auth Profile", "Change Cover Photo");
                        if(SBUser.currentUser() != null) {
                            SBUser.currentUser().setProfileCoverPicUrl(object.cover_beat_pic_url);
                            SBUser.currentUser().commitChanges();
                            AppController.getInstance().getEventBus().post(new ProfileDataUpdatedEvent());
                        }
                    }
                    saveProfilePic();
                }

                @Override
                public void error(ZenneroError errorMessage) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if(errorMessage == null || errorMessage.getThrowable() != null) {
                        AppController.getInstance().handleError(errorMessage);
                    }
                }
            });
        } else {
            saveProfilePic();
        }
    }

    private void saveProfilePic() {
        if(mProfilePicUri != null) {
            if(pd == null) {
                pd = AlertDialogUtils.showProgress(this, null, getResources().getString(R.string.loading), true, false);
            }

            UserService.with().uploadProfilePic(mProfilePicUri, new ApiServiceDelegate<ProfilePicUpdateEndPoint>() {
                @Override
                public void success(ProfilePicUpdateEndPoint object) {
                    // Both the full-size URL and the 200 URL must be present before the local user
                    // is updated; if either is missing, the update is skipped but the activity
                    // still finishes.
                    if(object != null && object.profile_pic_url != null && object.profile_pic_200_url != null) {
                        GoogleAnalyzer.createEvent("Auth Profile", "Change Profile Photo");
                        if(SBUser.currentUser() != null) {
                            SBUser.currentUser().setProfilePicUrl(object.profile_pic_url);
                            SBUser.currentUser().setProfilePicUrl200(object.profile_pic_200_url);
                            SBUser.currentUser().commitChanges();
                            AppController.getInstance().getEventBus().post(new ProfileDataUpdatedEvent());
                        }
                    }

                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Last step of the chain: the activity closes even when the response carried
                    // no URLs.
                    finish();
                }

                @Override
                public void error(ZenneroError errorMessage) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if(errorMessage == null || errorMessage.getThrowable() != null) {
                        AppController.getInstance().handleError(errorMessage);
                    }
                }
            });
        } else {
            // No profile picture to send, so the chain ends here and the activity closes.
            if(pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * True once a picture was picked or the description edited; onBackPressed then asks whether to
     * save or discard instead of leaving.
     */
    private boolean unchanged_save;
    @Override
    public void onBackPressed() {
        if (unchanged_save){
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.dialog_unsaved_warning))
                    .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Save starts the same chain as the menu item, which closes the
                            // activity only if every step succeeds.
                            save();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Discard closes the activity without sending anything.
                            unchanged_save = false;
                            finish();
                        }
                    })
                    .show();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return "Auth Edit Profile";
    }
}
