/*
 * Renders a bitmap through a group built from the inherited filters list, but its own filterSetup
 * adds nothing, so the output depends only on what that list already holds. The callback method
 * reports onFinish or onFail, and the sync method returns the rendered bitmap or null after
 * logging an error.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import timber.log.Timber;

/**
 * image enhancement filter
 */
public class VibranceFilter extends BaseGPUFilter {

    public VibranceFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }


    /**
     * Adds no filter stages.
     */
    @Override
    protected void filterSetup() {

    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange) {

        // Renders the bitmap held by the base class.
        prepareFilteredImage(onGPUFilterStateChange, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange, Bitmap bm) {
        try {
            // The group is rebuilt on each call from the current list contents.
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bm);
            Bitmap finalBitmap = gpuImage.getBitmapWithFilterApplied();

            if (onGPUFilterStateChange != null)
                onGPUFilterStateChange.onFinish(finalBitmap);

        } catch (Exception ex) {
            Timber.e(ex, "");
            if (onGPUFilterStateChange != null)
                onGPUFilterStateChange.onFail();
        }
    }

    @Override
    public Bitmap prepareFilteredImageSyncOrNull(Bitmap bm) {

        Bitmap finalBitmap = null;
        try {
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bm);
            finalBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception ex) {
            // Logged only; a null return tells the caller that rendering failed.
            Timber.e(ex, "");
        }
        return finalBitmap;
    }

    @Override
    public String getName() {
        return "Vibrance";
    }
}
