package com.zennero.Zennero.composer.easycamera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;

/**
 * EasyCamera on an android.hardware.Camera.
 */
public class DefaultEasyCamera implements EasyCamera {

    private final Camera camera;
    private final int cameraId;

    private DefaultEasyCamera(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    /**
     * Opens the first back-facing camera. Throws when there is none or it cannot be opened.
     */
    public static EasyCamera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return open(id);
            }
        }
        throw new RuntimeException("No back-facing camera");
    }

    /**
     * Opens the camera with this id. Throws when it cannot be opened.
     */
    public static EasyCamera open(int id) {
        return new DefaultEasyCamera(Camera.open(id), id);
    }

    @Override
    public CameraActions startPreview(SurfaceTexture texture) throws IOException {
        camera.setPreviewTexture(texture);
        camera.startPreview();
        return new DefaultCameraActions();
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void close() {
        camera.release();
    }

    @Override
    public void alignCameraAndDisplayOrientation(WindowManager windowManager) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its turn runs the other way.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    @Override
    public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
        camera.setAutoFocusMoveCallback(callback);
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    @Override
    public void setErrorCallback(Camera.ErrorCallback callback) {
        camera.setErrorCallback(callback);
    }

    @Override
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    private class DefaultCameraActions implements CameraActions {
        @Override
        public void takePicture(final Callbacks callbacks) {
            Camera.PictureCallback jpeg = null;
            if (callbacks.getJpegCallback() != null) {
                jpeg = new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        callbacks.getJpegCallback().onPictureTaken(data, DefaultCameraActions.this);
                    }
                };
            }
            camera.takePicture(null, null, jpeg);
        }
    }
}
