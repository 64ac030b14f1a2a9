/*
 * Replaces both picking and cropping with the Crop library: chooseImage opens its picker, a picked
 * URI is cropped to a square into a fresh output file, and that file's URI becomes the activity's
 * result. Unhandled request codes and cancels go on to the parent's onActivityResult.
 */
package com.zennero.Zennero.activity;

import android.content.Intent;
import android.net.Uri;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.zennero.Zennero.util.FileUtils;
import com.soundcloud.android.crop.Crop;

public class PickImageActivity2 extends PickImageActivity {

    @Override
    protected void doCrop(ChosenImage image) {
        // Do nothing : cropping is done through doCrop(Uri)
    }

    protected void doCrop(Uri uri) {

        // A new output URI for each crop; it is kept in the field so the crop result handler can
        // return it.
        mCroppedOutputUri = FileUtils.getOutputMediaFileUri();

        new Crop(uri).asSquare().output(mCroppedOutputUri).start(this);
    }

    @Override
    protected void chooseImage() {

        Crop.pickImage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            if(mCroppedOutputUri != null) {
                Intent intent = new Intent();
                intent.setData(mCroppedOutputUri);
                setResult(RESULT_OK, intent);

            }else{
                setResult(RESULT_CANCELED);
            }

            finish();
        }

        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            doCrop(result.getData());
        }

        // The parent also runs, so a cancelled pick or crop still finishes with RESULT_CANCELED.
        super.onActivityResult(requestCode, resultCode, result);
    }
}
