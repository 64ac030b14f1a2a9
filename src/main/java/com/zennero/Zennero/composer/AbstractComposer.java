package com.zennero.Zennero.composer;

import android.hardware.Camera;
import android.view.Surface;

import com.zennero.Zennero.BaseActivity;

import java.util.List;

/**
 * Base of a camera screen: the steps a composer implements, and the choice of the preview and
 * picture sizes among the ones the camera supports (filled in by setupSizeParams).
 */
public abstract class AbstractComposer extends BaseActivity {

    /**
     * Sizes are given by the camera in its sensor orientation, landscape (width > height).
     */
    protected List<Camera.Size> mPreviewSizeList;
    protected List<Camera.Size> mPictureSizeList;

    abstract void takePicture();

    abstract void pickFromGallery();

    abstract void switchCamera();

    abstract void setupCamera();

    abstract void didCameraPreviewSet();

    abstract void setupSizeParams(int width, int height);

    /**
     * The preview size whose shape is closest to a view of reqWidth x reqHeight; among sizes of
     * the same shape, the largest. In portrait the view is turned first, because camera sizes are
     * landscape: a 1080x1920 view asks for 1920x1080.
     */
    protected Camera.Size determinePreviewSize(boolean portrait, int reqWidth, int reqHeight) {
        int reqPreviewWidth = portrait ? reqHeight : reqWidth;
        int reqPreviewHeight = portrait ? reqWidth : reqHeight;
        float reqRatio = (float) reqPreviewWidth / reqPreviewHeight;

        Camera.Size retSize = null;
        float minDeltaRatio = Float.MAX_VALUE;
        for (Camera.Size size : mPreviewSizeList) {
            float deltaRatio = Math.abs(reqRatio - (float) size.width / size.height);
            if (deltaRatio < minDeltaRatio || (deltaRatio == minDeltaRatio && size.width > retSize.width)) {
                minDeltaRatio = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * The largest picture size with the shape of the preview, so the photo shows what the preview
     * showed. Without such a size, the largest one.
     */
    protected Camera.Size determinePictureSize(Camera.Size previewSize) {
        float previewRatio = (float) previewSize.width / previewSize.height;

        Camera.Size retSize = null;
        Camera.Size largestSize = null;
        for (Camera.Size size : mPictureSizeList) {
            if (largestSize == null || size.width * size.height > largestSize.width * largestSize.height) {
                largestSize = size;
            }
            float ratio = (float) size.width / size.height;
            if (Math.abs(ratio - previewRatio) < 0.01f
                    && (retSize == null || size.width * size.height > retSize.width * retSize.height)) {
                retSize = size;
            }
        }
        return retSize != null ? retSize : largestSize;
    }

    /**
     * Degrees to turn a photo so it stands upright on the screen as it is held now. The camera
     * sensor is mounted at 90 degrees to the natural (portrait) screen, so a portrait photo turns
     * by 90 and a photo taken with the screen turned by 90 does not turn.
     */
    int getScreenRotation() {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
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
        return (90 - degrees + 360) % 360;
    }
}
