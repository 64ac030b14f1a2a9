/*
 * Gets an image from the gallery or the camera through ImageChooserManager, opens the chosen file
 * in CropperActivity, and hands the crop result back to the caller as this activity's result. When
 * launched with PICK_IMAGE_REQUEST under REQUEST_EXTRA_KEY it goes straight to the gallery;
 * otherwise a two-item dialog lets the user pick camera or gallery. The picker's result comes back
 * through onActivityResult and is submitted to the manager, which calls onImageChosen or onError.
 * chooserType and filePath are kept in the saved state so a recreated instance can rebuild the
 * manager before submitting a late result.
 */
package com.zennero.Zennero.activity;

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
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.photo.deprecated.CropperActivity;

import java.io.File;

public class PickImageActivity extends ActionBarActivity implements ImageChooserListener {

    public static final String REQUEST_EXTRA_KEY = "request_code";
    /**
     * Intent extra value that skips the choice dialog and opens the gallery directly.
     */
    public static final int PICK_IMAGE_REQUEST = 3001;

    /**
     * Last chooser started (291 or 294), so reinitializeImageChooser can rebuild a manager of the
     * same kind.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;

    /**
     * Path returned by choose(); saved across recreation and passed to reinitialize when the
     * manager has to be rebuilt.
     */
    private String filePath;

    private AlertDialog dialog;

    /**
     * Crop output target for subclasses; PickImageActivity2 assigns it and returns it as the
     * result data.
     */
    protected Uri mCroppedOutputUri;

    private static final int CROP_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        getSupportActionBar().hide();

        // Stays -1 when the extra is absent, so any launch without it shows the dialog.
        int request_code = -1;
        if(getIntent().hasExtra(REQUEST_EXTRA_KEY)) {
            request_code = getIntent().getIntExtra(REQUEST_EXTRA_KEY, -1);
        }

        if(request_code == PICK_IMAGE_REQUEST) {
            chooseImage();
        }else {
            // Per the switch below, item 0 of R.array.camera_choices starts the camera and item 1
            // the gallery; any other index does nothing.
            dialog = new AlertDialog.Builder(this)
                    .setItems(R.array.camera_choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            switch (i) {
                                case 0:
                                    tickImage();
                                    break;
                                case 1:
                                    chooseImage();
                                    break;

                                default:
                                    break;
                            }
                        }
                    })
                    .show();

            // Only a cancel (not picking an item) finishes here, so after a pick the activity
            // stays open to receive the chooser's result.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    protected void chooseImage() {
        // 291: pick an image from the gallery
        chooserType = 291;
        // A new manager is built on each call, and its listener is set before choose() so the
        // chooser's callbacks reach this activity.
        imageChooserManager = new ImageChooserManager(this,
                291, "Zennero", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // If choose() throws, the error is only logged and no picker is started.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            Slog.exception(e);
        } catch (Exception e) {
            Slog.exception(e);
        }
    }

    private void tickImage() {
        // 294: take a picture with the camera
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this,
                294, "Zennero", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            Slog.exception(e);
        } catch (Exception e) {
            Slog.exception(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 291 ||
                    requestCode == 294) {
                // The manager is null when this instance was recreated while the picker was open,
                // since only chooserType and filePath survive in the saved state.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // The manager processes the returned data and reports back through onImageChosen
                // or onError.
                imageChooserManager.submit(requestCode, data);
            }
        }

        // The cropper's data intent is passed through unchanged as this activity's result.
        if (resultCode == RESULT_OK && requestCode == CROP_REQUEST) {
            setResult(RESULT_OK, data);
            finish();
        }

        // A cancel from the picker or the cropper ends the whole flow; result codes other than OK
        // or CANCELED match no branch and leave the activity open.
        if(resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Starting the crop is posted to the UI thread, whatever thread the chooser calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doCrop(image);
            }
        });
    }

    @Override
    public void onError(final String reason) {
        // The toast and finish are posted to the UI thread, and the caller gets RESULT_CANCELED.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PickImageActivity.this, reason, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
    }

    protected void doCrop(ChosenImage image) {
        try {
            Intent cropIntent = new Intent(PickImageActivity.this, CropperActivity.class);
            String imagePath = image.getFilePathOriginal();
            File f = new File(imagePath);

            // Parsing the plain file path gives a URI with no scheme, so CropperActivity receives
            // the path itself as its data.
            Uri contentUri = Uri.parse(f.toString());

            cropIntent.setData(contentUri);

            startActivityForResult(cropIntent, CROP_REQUEST);
        } catch (Exception e) {
            Slog.exception(e);
        }
    }

    /**
     * Rebuilds the manager from the restored chooserType and filePath, so submit can finish a
     * result that arrives after recreation.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "Zennero", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onRestoreInstanceState.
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
