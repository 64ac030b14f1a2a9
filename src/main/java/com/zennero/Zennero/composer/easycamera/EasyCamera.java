package com.zennero.Zennero.composer.easycamera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;

import java.io.IOException;

/**
 * A camera that shows its preview on a SurfaceTexture. Pictures can only be taken through the
 * CameraActions that startPreview returns, so no picture is asked for before the preview runs.
 */
public interface EasyCamera {

    CameraActions startPreview(SurfaceTexture texture) throws IOException;

    void stopPreview();

    /**
     * Releases the camera; the instance cannot be used afterwards.
     */
    void close();

    /**
     * Turns the preview so it stands upright on the display as it is rotated now.
     */
    void alignCameraAndDisplayOrientation(WindowManager windowManager);

    void setDisplayOrientation(int degrees);

    void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback);

    void autoFocus(Camera.AutoFocusCallback callback);

    void setErrorCallback(Camera.ErrorCallback callback);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters parameters);

    interface CameraActions {
        void takePicture(Callbacks callbacks);
    }

    interface PictureCallback {
        void onPictureTaken(byte[] data, CameraActions actions);
    }

    /**
     * What to call when a picture is taken, e.g.
     * {@code Callbacks.create().withJpegCallback(callback)}.
     */
    class Callbacks {
        private PictureCallback jpegCallback;

        private Callbacks() {
        }

        public static Callbacks create() {
            return new Callbacks();
        }

        public Callbacks withJpegCallback(PictureCallback jpegCallback) {
            this.jpegCallback = jpegCallback;
            return this;
        }

        public PictureCallback getJpegCallback() {
            return jpegCallback;
        }
    }
}
