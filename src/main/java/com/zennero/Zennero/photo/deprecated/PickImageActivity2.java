/*
 * Picks through the Crop library and crops to a square instead of using CropperActivity.
 * chooseImage opens Crop's picker, and its result is cropped into a new media file whose Uri is
 * kept in mCroppedOutputUri and returned to the caller. Camera results still go through the base
 * manager, and onImageChosen routes them to the same square crop.
 */
package com.zennero.Zennero.photo.deprecated;

import android.content.Intent;
import android.net.Uri;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.zennero.Zennero.util.FileUtils;
import com.soundcloud.android.crop.Crop;

@Deprecated
public class PickImageActivity2 extends PickImageActivity {


    /**
     * Left empty so that the base class's CropperActivity path is never taken.
     */
    @Override
    protected void doCrop(ChosenImage image) {
        //do nothing
    }

    protected void doCrop(Uri imageUri) {
        mCroppedOutputUri = FileUtils.getOutputMediaFileUri();
        new Crop(imageUri)
                .asSquare()
                .output(mCroppedOutputUri)
                .start(this);
    }


    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chooser gives a bare path, so the file scheme is added to form a Uri that
                // Crop can read.
                doCrop(Uri.parse("file://" + image.getFilePathOriginal()));

            }
        });
    }


    @Override
    protected void chooseImage() {
        Crop.pickImage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (mCroppedOutputUri != null) {
                Intent result = new Intent();
                result.setData(mCroppedOutputUri);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            doCrop(data.getData());
        }
        // The base class still handles camera results and finishes on any cancel.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
