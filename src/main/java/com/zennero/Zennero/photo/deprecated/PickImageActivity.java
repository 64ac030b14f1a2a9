/*
 * Lets the user take a photo or pick an existing one, sends the chosen file to CropperActivity,
 * and returns the crop result to the caller. onCreate either opens the picker at once or shows a
 * two-item dialog. Each path builds an ImageChooserManager that reports back to this activity. Its
 * result comes through onActivityResult, is submitted to the manager, reaches onImageChosen, and
 * starts the crop screen under CROP_REQUEST. chooserType and filePath survive recreation so that a
 * lost manager can be rebuilt before the result is submitted, and any cancelled result ends the
 * flow with RESULT_CANCELED.
 */
package com.zennero.Zennero.photo.deprecated;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.zennero.Zennero.R;

import java.io.File;

import timber.log.Timber;

@Deprecated
public class PickImageActivity extends ActionBarActivity implements ImageChooserListener {
    /**
     * Callers pass this value under REQUEST_EXTRA_KEY to skip the dialog and go straight to the
     * picker.
     */
    public static final int PICK_IMAGE_REQUEST = 3001;
    public static final String REQUEST_EXTRA_KEY = "request_code";
    private static final int CROP_REQUEST = 100;
    /**
     * Protected so subclasses can record where their cropped image is written; this class itself
     * never assigns it.
     */
    protected Uri mCroppedOutputUri;

    private AlertDialog dialog;
    /**
     * Replaced on each choose path; it is null in a recreated instance, which onActivityResult
     * checks for.
     */
    private ImageChooserManager imageChooserManager;
    /**
     * 291 or 294 once a choice is made; saved so reinitializeImageChooser can rebuild the same
     * kind of manager.
     */
    private int chooserType;
    /**
     * Holds the value returned by choose(); it is saved and later handed to reinitialize on a
     * rebuilt manager.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);


        // Stays -1 when no extra is given, which leads to the dialog.
        int requestCode = -1;

        if (getIntent().hasExtra(REQUEST_EXTRA_KEY))
            requestCode = getIntent().getIntExtra(REQUEST_EXTRA_KEY, -1);

        if (requestCode == PICK_IMAGE_REQUEST) {
            chooseImage();
        } else {
            dialog = new AlertDialog.Builder(this)
                    .setItems(R.array.camera_choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 starts a camera capture and index 1 the picker, so the order
                            // of R.array.camera_choices must match.
                            switch (which) {
                                case 0:
                                    tickImage();
                                    break;
                                case 1:
                                    chooseImage();
                                    break;
                            }
                        }
                    })
                    .show();
            // Dismissing the dialog without a choice ends the activity, so the caller gets
            // RESULT_CANCELED instead of an empty screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    protected void chooseImage() {
        // 291: pick an existing picture
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, 291, "Zennero", true);
        imageChooserManager.setImageChooserListener(this);
        // A failure is only logged, and the activity stays on screen with nothing opened.
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            Timber.e(e, "Choose image fail");
        }
    }

    private void tickImage() {
        // 294: capture a new picture with the camera
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this, 294, "Zennero", true);

        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            Timber.e(e, "take image fail");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and camera results go to the manager, which then calls onImageChosen or onError.
        // The manager is rebuilt first if the activity was recreated while the other app was open.
        if (resultCode == RESULT_OK && ((requestCode == 291) || requestCode == 294)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        }

        // The crop screen's result Intent is passed through unchanged to whoever started this
        // activity.
        if (resultCode == RESULT_OK && requestCode == CROP_REQUEST) {
            setResult(RESULT_OK, data);
            finish();
        }

        // A cancel from the picker, the camera or the crop screen ends the whole flow.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // runOnUiThread makes the crop screen start on the UI thread, whatever thread delivers
        // this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doCrop(image);

            }
        });
    }

    @Override
    public void onError(final String s) {
        // The Toast and finish run on the UI thread, whatever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PickImageActivity.this, s, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
    }

    protected void doCrop(ChosenImage image) {
        try {
            Intent cropIntent = new Intent(this, CropperActivity.class);
            File imageFile = new File(image.getFilePathOriginal());
            // Uri.parse on a plain path gives a Uri with no scheme whose path is the file path,
            // e.g. /sdcard/a.jpg. CropperActivity receives it as the Intent data.
            Uri staticOutputUri = Uri.parse(imageFile.toString());
            cropIntent.setData(staticOutputUri);
            startActivityForResult(cropIntent, CROP_REQUEST);
        } catch (Exception e) {
            Timber.e(e, "Do crop failed");
        }
    }

    /**
     * Uses the type and path restored from before recreation, so the new manager can match the
     * pending result.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "Zennero", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // reinitializeImageChooser needs both values if the activity is destroyed while the camera
        // or gallery is open.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                filePath = savedInstanceState.getString("media_path");
            }

        }
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
