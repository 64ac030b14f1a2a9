/*
 * Full-screen camera screen that shows a preview in a TextureView and lets the user tap to focus,
 * switch between the default and id-1 cameras, take a JPEG, or pick an image through a gallery
 * picker; either image is then handed to ImageFilterActivity. The camera opens when the
 * TextureView's surface becomes available. onPause closes the camera and removes the TextureView,
 * and onResume adds a fresh one, so the cycle repeats. A taken picture is cropped square, rotated,
 * optionally flipped and saved in a background task, which stores the file URI in BeatCreator.
 * When the filter screen returns OK, this activity finishes with OK.
 */
package com.zennero.Zennero.composer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.ImageFilterActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.composer.easycamera.DefaultEasyCamera;
import com.zennero.Zennero.composer.easycamera.EasyCamera;
import com.zennero.Zennero.photo.deprecated.PickImageActivity2;
import com.zennero.Zennero.share.BeatCreator;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class EasyCameraComposer extends AbstractComposer implements TextureView.SurfaceTextureListener, View.OnClickListener,
        Camera.AutoFocusMoveCallback, Camera.AutoFocusCallback, Camera.ErrorCallback, EasyCamera.PictureCallback {

    /**
     * Null whenever no camera is open. openCamera sets it, and release clears it along with
     * actions.
     */
    private EasyCamera camera;
    /**
     * Returned by startPreview; takePicture does nothing while it is null.
     */
    private EasyCamera.CameraActions actions;
    /**
     * Selects which camera openCamera opens. It is also passed as the vertical-flip flag when a
     * picture is saved.
     */
    private boolean useFrontCamera;
    /**
     * Set only by setupSizeParams; onPictureTaken reads its width and height, so a picture depends
     * on sizes having been set up.
     */
    private Camera.Size mPreviewSize;
    private Camera.Size mPictureSize;
    private PointF downPt;
    private TextureView surface;

    private ImageView shutterButton, pickFromGalleryButton, switchCameraButton;
    private ImageView matchedSongImageView;
    private TextView matchedSongTextView;
    private FocusFrame focusFrame;
    private RelativeLayout container;
    /**
     * takingPhoto blocks repeated shutter presses. It is cleared only when onResume builds a new
     * surface. disallowCreateCameraInstanceOnResume is true while the gallery picker is open.
     */
    private boolean takingPhoto, disallowCreateCameraInstanceOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and flags are applied before super.onCreate and setContentView, because a
        // window feature cannot be requested once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_easy_composer);
        setTitle(getString(R.string.title_activity_compose_beat));

        surface = new TextureView(this);
        focusFrame = (FocusFrame) findViewById(R.id.focusFrame);
        container = (RelativeLayout) findViewById(R.id.base);
        switchCameraButton = (ImageView) findViewById(R.id.switch_cam);
        shutterButton = (ImageView) findViewById(R.id.shutter);
        pickFromGalleryButton = (ImageView) findViewById(R.id.pick_from_gallery);

        surface.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 places the preview beneath every child from the layout.
        container.addView(surface, 0);
        // Hidden until a tap on the preview or the autofocus movement shows it.
        focusFrame.setVisibility(View.INVISIBLE);

        boolean ha = surface.isHardwareAccelerated();
        if (ha) {
            Slog.w(getClass(), "hardware acceleration enabled");
        }

        configSurfaceListener();

        switchCameraButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        pickFromGalleryButton.setOnClickListener(this);

        View view = new View(this);
        view.setBackgroundResource(R.color.primary_material_dark);
        // Dark bottom band whose height is the screen height minus the width minus the action bar.
        // For example, 1920 - 1080 - 168 gives 672 px.
        RelativeLayout.LayoutParams shadowParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BaseActivity.HEIGHT - BaseActivity.WIDTH - BaseActivity.ACTION_BAR_HEIGHT);
        shadowParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Inserted at index 2, above the preview at index 0.
        container.addView(view, 2, shadowParam);

        matchedSongImageView = (ImageView) findViewById(R.id.matchedSongImageView);
        matchedSongTextView = (TextView) findViewById(R.id.matchedSongTextView);

        // If a song is playing, it is shown with a 40 x 40 artwork thumbnail and set as the beat's
        // music.
        AbstractMusic playingSong = BaseApplication.getInstance().getMusicPlayer().getNowPlayingSong();
        if (playingSong != null) {
            matchedSongImageView.setVisibility(View.VISIBLE);
            matchedSongTextView.setVisibility(View.VISIBLE);
            matchedSongTextView.setText(playingSong.getTrackName());
            Picasso.with(this).load(playingSong.getArtworkUrl100())
                    .resize(40, 40)
                    .into(matchedSongImageView);
            BeatCreator.getSingleton().getBeat().setBeatMusic(playingSong);
            // The beat's flag mirrors the player's getNeedScSong value, true or false.
            if (BaseApplication.getInstance().getMusicPlayer().getNeedScSong())
                BeatCreator.getSingleton().getBeat().setScNeed(true);
            else BeatCreator.getSingleton().getBeat().setScNeed(false);


        } else {
            matchedSongTextView.setVisibility(View.GONE);
            matchedSongImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        release();
    }

    private void release() {
        // Skipped while the gallery picker is open, so the camera and preview survive the onPause
        // it causes.
        if (!disallowCreateCameraInstanceOnResume) {
            try {
                if (camera != null) {
                    // Preview is stopped before the camera is closed. If either throws, the fields
                    // keep their values and onFailToRelease runs instead.
                    camera.stopPreview();
                    camera.close();
                    camera = null;
                    actions = null;
                    // Removing and nulling the surface makes onResume build a new TextureView,
                    // whose surface callback reopens the camera.
                    if (surface != null) {
                        container.removeView(surface);
                        surface = null;
                        focusFrame.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception ex) {
                onFailToRelease();
            }
        }
    }

    private void onFailToRelease() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!disallowCreateCameraInstanceOnResume) {
                // After onCreate the surface already exists, so the first resume adds nothing.
                // Only a resume after release builds a new one.
                if (surface == null) {
                    surface = new TextureView(this);
                    surface.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    container.addView(surface, 0);
                    configSurfaceListener();
                    // A fresh surface re-arms the shutter after a picture was taken before the
                    // pause.
                    takingPhoto = false;
                }
            }
        } catch (Exception ex) {
            Slog.exception(ex);
            onFailedResume();
        }
    }

    public void onFailedResume() {
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored until a camera is open.
        if (camera == null) {
            return;
        }
        if (v == surface) {
            camera.setAutoFocusMoveCallback(this);
            camera.autoFocus(this);
            if (downPt != null) {
                // Centers the frame on the last touch point. A touch at (500, 800) with MIN_SIZE
                // 240 px places it at (380, 680).
                focusFrame.setX(downPt.x - FocusFrame.MIN_SIZE / 2);
                focusFrame.setY(downPt.y - FocusFrame.MIN_SIZE / 2);
            }
            focusFrame.setVisibility(View.VISIBLE);
            focusFrame.setColor(Color.WHITE);
        } else if (v == switchCameraButton) {
            switchCamera();
        } else if (v == shutterButton) {
            takePicture();
        } else if (v == pickFromGalleryButton) {
            pickFromGallery();
        }
    }

    /**
     * Disabled while a camera opens, and enabled again by didCameraPreviewSet once the preview
     * starts.
     */
    private void setEnableCameraControl(boolean enable) {
        pickFromGalleryButton.setEnabled(enable);
        shutterButton.setEnabled(enable);
        switchCameraButton.setEnabled(enable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // remember the last touch point so the focus frame can be placed there
        if (downPt == null) {
            downPt = new PointF();
        }
        // Every event, including moves and ups, overwrites the point, so it holds the latest
        // position; the event is still dispatched normally.
        downPt.set(ev.getX(), ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    private void configSurfaceListener() {
        // Has to run for each new TextureView; otherwise its surface never opens the camera and
        // taps never focus.
        surface.setSurfaceTextureListener(this);
        surface.setOnClickListener(this);
    }

    @Override
    void takePicture() {
        // All three conditions must hold; the flag is set before the call so a second press is
        // ignored while one is in progress.
        if (camera != null && actions != null && !takingPhoto) {
            takingPhoto = true;
            // The JPEG result arrives in onPictureTaken.
            actions.takePicture(EasyCamera.Callbacks.create().withJpegCallback(this));
        }
    }

    @Override
    void pickFromGallery() {
        Intent galleryIntent = new Intent(this, PickImageActivity2.class);
        // Request code 3001 is sent as an extra and also used to match the result in
        // onActivityResult.
        galleryIntent.putExtra("request_code", 3001);
        // The flag is set before the picker starts, so the onPause that follows skips release().
        // It is cleared when the picker returns, picked or cancelled.
        disallowCreateCameraInstanceOnResume = true;
        startActivityForResult(galleryIntent, 3001);
    }

    @Override
    void switchCamera() {
        // release closes the current camera and removes its surface. The new TextureView then
        // opens the other camera once its surface is available.
        release();
        useFrontCamera = !useFrontCamera;
        surface = new TextureView(this);
        surface.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(surface, 0);
        focusFrame.setVisibility(View.INVISIBLE);
        configSurfaceListener();
    }

    @Override
    void setupCamera() {
    }

    @Override
    void didCameraPreviewSet() {
        // Reached only after startPreview succeeded, so a null camera here means the open step
        // failed.
        if (camera != null) {
            setEnableCameraControl(true);
        } else {
            AlertDialogUtils.show(this, "Error in connecting camera");
            Slog.e(getClass(), "camera instance is null in didCameraPreviewSet");
        }
    }

    @Override
    void setupSizeParams(int width, int height) {
        if (camera != null) {
            // Supported sizes are stored in the inherited lists that determinePreviewSize and
            // determinePictureSize read. The picture size is chosen from the preview size, and the
            // whole parameter set is applied in a single setParameters call.
            Camera.Parameters cameraParams = camera.getParameters();
            mPreviewSizeList = cameraParams.getSupportedPreviewSizes();
            mPictureSizeList = cameraParams.getSupportedPictureSizes();
            Camera.Size previewSize = determinePreviewSize(true, width, height);
            Camera.Size pictureSize = determinePictureSize(previewSize);
            mPreviewSize = previewSize;
            mPictureSize = pictureSize;
            cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            cameraParams.setPictureSize(mPictureSize.width, mPictureSize.height);
            cameraParams.setPreviewFrameRate(30);
            cameraParams.setRecordingHint(true);
            camera.setParameters(cameraParams);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // This callback is what opens the camera; nothing else calls openCamera.
        openCamera(surface, width, height);
    }

    private void openCamera(SurfaceTexture surface, int width, int height) {
        // Controls stay disabled unless the preview starts, including on every failure path below.
        setEnableCameraControl(false);
        // An already-open camera is reused, and only its orientation, callbacks and sizes are set
        // again.
        if (camera == null) {
            if (!useFrontCamera) {
                try {
                    // If opening throws, onCameraFailedToOpen runs and the method returns with
                    // camera null.
                    camera = DefaultEasyCamera.open();
                } catch (Exception ex) {
                    onCameraFailedToOpen();
                    camera = null;
                    return;
                }
            } else {
                // The front camera is opened by id 1, with the same failure handling as the
                // default open above.
                try {
                    camera = DefaultEasyCamera.open(1);
                } catch (Exception ex) {
                    onCameraFailedToOpen();
                    camera = null;
                    return;
                }
            }
        }
        if (camera != null) {
            // Aligns the preview with the display when a window manager exists; otherwise it falls
            // back to a fixed 90 degrees.
            if (getWindowManager() != null) {
                camera.alignCameraAndDisplayOrientation(getWindowManager());
            } else {
                camera.setDisplayOrientation(90);
            }
            camera.setAutoFocusMoveCallback(this);
            camera.setErrorCallback(this);
            setupSizeParams(width, height);
            try {
                // An IOException is only printed, and the controls then stay disabled.
                actions = camera.startPreview(surface);
                didCameraPreviewSet();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogUtils.show(this, "Error in connecting camera");
            Slog.e(getClass(), "Error in opening camera instance");
        }
    }

    public void onCameraFailedToOpen() {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A size change recomputes the preview and picture sizes for the new dimensions.
        setupSizeParams(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves the SurfaceTexture for the caller to release instead of the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // Only the start of focus movement shows the frame; the end is ignored.
        if (start) {
            focusFrame.setVisibility(View.VISIBLE);
            focusFrame.setColor(Color.WHITE);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The frame turns green when focus succeeds and red when it fails.
        if (success) {
            focusFrame.setColor(Color.GREEN);
        } else {
            focusFrame.setColor(Color.RED);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        Slog.e(getClass(), "Camera onError status ", error);
    }

    /**
     * Holds the activity only through a WeakReference, so a finished activity can still be
     * collected while the task runs; each use checks for null.
     */
    public static class SaveByteArrayBitmap extends AsyncTask<Void, Void, Void> {
        final byte[] data;
        final int width;
        final int height;
        private final boolean flipVertical;
        final WeakReference<Activity> actRef;

        public SaveByteArrayBitmap(Activity activity, byte[] data, int width, int height, boolean flipVertical) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.flipVertical = flipVertical;
            actRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Decoding returns null on bad data. Then nothing is saved, and onPostExecute only
            // sees whatever URI BeatCreator already held.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bmp == null) {
                Slog.wtf(SaveByteArrayBitmap.class, "Bitmap fail to decode!!!!!!");
            } else {
                // crop to a square using the shorter side
                final int size;
                // The shorter side sets the square. A 3264 x 2448 image gives size 2448, cropped
                // from the top-left corner.
                if (bmp.getWidth() > bmp.getHeight()) {
                    size = bmp.getHeight();
                } else {
                    size = bmp.getWidth();
                }
                Matrix matrix = new Matrix();
                // Rotation comes from the activity when it is still alive; otherwise the crop is
                // not rotated.
                if (actRef.get() != null && actRef.get() instanceof EasyCameraComposer) {
                    matrix.postRotate(((EasyCameraComposer) actRef.get()).getScreenRotation());
                }
                Bitmap cropped = Bitmap.createBitmap(bmp, 0, 0, size, size, matrix, true);
                // createBitmap can return the source itself, so the source is recycled only when a
                // new bitmap was made.
                if (cropped != bmp) {
                    bmp.recycle();
                }
                if (flipVertical) {
                    Matrix flipMatrix = new Matrix();
                    // A y scale of -1 mirrors the image top to bottom.
                    flipMatrix.postScale(1, -1);
                    Bitmap croppedFlipVertical = Bitmap.createBitmap(cropped, 0, 0, size, size, flipMatrix, true);
                    if (croppedFlipVertical != cropped) {
                        cropped.recycle();
                        cropped = croppedFlipVertical;
                    }
                }
                // Written as JPEG at quality 90. The URI is stored in BeatCreator only after the
                // stream closes; on an IOException it is logged and not stored.
                Uri uri = FileUtils.getOutputMediaFileUri();
                try {
                    FileOutputStream out = new FileOutputStream(uri.getPath());
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    BeatCreator.getSingleton().setImageUri(uri);
                    cropped.recycle();
                } catch (IOException e) {
                    Slog.exception(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Opens the filter screen with request 1467 only if the activity is alive and an image
            // URI is set.
            if (actRef.get() != null && BeatCreator.getSingleton().getImageUri() != null) {
                actRef.get().startActivityForResult(new Intent(actRef.get(), ImageFilterActivity.class), 1467);
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, EasyCamera.CameraActions actions) {
        // Null or empty data is ignored, and takingPhoto stays true.
        if (data != null && data.length > 0) {
            // useFrontCamera becomes the flip flag, so front-camera pictures are flipped
            // vertically.
            new SaveByteArrayBitmap(this, data, mPreviewSize.width, mPreviewSize.height, useFrontCamera).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3001) {
            disallowCreateCameraInstanceOnResume = false;
            // data.getData() is read only on OK. The picked URI replaces BeatCreator's image and
            // the filter screen opens with request 1467.
            if (resultCode == Activity.RESULT_OK) {
                BeatCreator.getSingleton().setImageUri(data.getData());
                startActivityForResult(new Intent(this, ImageFilterActivity.class), 1467);
            }
        } else if (requestCode == 1467) {
            // An OK from the filter screen closes this screen with OK; any other result leaves the
            // camera screen open.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
