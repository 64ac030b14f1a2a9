/*
 * Loads an image from the file path of the intent's data URI, scaled down toward the screen size,
 * and shows it in a CropImageView locked to a square. An action mode is started at creation. When
 * that mode closes without a prior back press, the crop is written as a JPEG to a new media file,
 * and the activity finishes with RESULT_OK and that file's URI as its data. A missing intent, or a
 * close with no decoded image or a failed save, finishes with RESULT_CANCELED.
 */
package com.zennero.Zennero.photo.deprecated;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.edmodo.cropper.CropImageView;
import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends BaseActivity implements ActionMode.Callback {

    private ActionMode mActionMode;
    private CropImageView cropImageView;
    private Bitmap src, scaled;
    /**
     * returnData decides which result redirect sets; actionBack, which a back press sets, stops
     * onDestroyActionMode from saving.
     */
    private boolean returnData = false, actionBack = false;
    private Uri outUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        // Closing this action mode is what triggers the save.
        mActionMode = startActionMode(this);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setAspectRatio(1, 1);
        // Locks the crop frame to 1:1, so the saved image is square.
        cropImageView.setFixedAspectRatio(true);
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.cropper, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Menu items are not handled here; the crop is saved only when the mode itself is closed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Skipped after a back press, so that no crop is written.
        if (!actionBack) {
            onResult(true);
            mActionMode = null;
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            onResult(false);
        } else {
            Uri uri = intent.getData();
            try {
                // The display size in pixels is the target, so the sampled bitmap is roughly
                // screen-sized.
                int height = getResources().getDisplayMetrics().heightPixels;
                int width = getResources().getDisplayMetrics().widthPixels;

                src = decodeSampledBitmapFromUri(uri, width, height);

                cropImageView.setImageBitmap(src);
            } catch (OutOfMemoryError | Exception e) {
                Slog.exception(e);
            }
        }
    }

    private void onResult(boolean ok) {
        if (src != null) {
            FileOutputStream fos = null;
            try {
                outUri = FileUtils.getOutputMediaFileUri();
                fos = new FileOutputStream(new File(outUri.getPath()));
                Bitmap cropped = cropImageView.getCroppedImage();

                // Both bitmaps are recycled and the result is marked as data only when compress
                // reports success.
                if (cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    cropped.recycle();
                    src.recycle();
                    src = null;
                    returnData = true;
                    System.gc();
                    Slog.i(getClass(), "GC", "Bitmap recycled");
                    redirect();
                }

            } catch (FileNotFoundException | OutOfMemoryError e) {
                Slog.exception(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Slog.exception(e);
                    }
                }
            }
        }
        returnData = false;
        redirect();
    }

    private void redirect() {
        if (returnData) {
            // -1 and 0 are the values of RESULT_OK and RESULT_CANCELED.
            if (outUri != null)
                setResult(-1, new Intent().setData(outUri));
            else
                setResult(0);

            finish();
        } else {
            setResult(0);
            finish();
        }
    }

    /**
     * Takes the larger of the rounded width and height ratios so that the decoded image comes out
     * near the requested size. For example, a 4000x3000 image for a 1080x1920 target gives
     * round(3.70)=4 and round(1.56)=2, so 4. An image smaller than half the target rounds to 0,
     * which BitmapFactory treats as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int stretch_width = Math.round((float) width / (float) reqWidth);
        int stretch_height = Math.round((float) height / (float) reqHeight);
        int inSampleSize = stretch_height;
        if (stretch_width > stretch_height) {
            inSampleSize = stretch_width;
        }
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        Slog.i(getClass(), "BitmapDecoder", "ReqWidth:", reqWidth, "ReqHeight:", reqHeight);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;


        BitmapFactory.decodeFile(uri.getPath(), options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which a JPEG output does
        // not keep anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        options.inPurgeable = true;

        Slog.i(getClass(), "Bitmap Decoder", "outWidth:", options.outWidth, "outHeight:", options.outHeight, "sampleSize:", options.inSampleSize);

        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it only sets the flags, so that onDestroyActionMode skips saving if
        // it runs after this.
        actionBack = true;
        returnData = false;
    }

}
