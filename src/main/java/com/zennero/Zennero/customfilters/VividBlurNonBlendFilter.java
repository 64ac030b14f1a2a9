/*
 * Applies the same contrast and Gaussian blur stages as the blended variant but has no overlay
 * step, so the output is just the high-contrast, blurred image. filterSetup appends both stages to
 * the inherited filters list, and each render call wraps that list in a new group on the inherited
 * gpuImage. The callback variant reports onFinish or onFail, and the sync variant returns null on
 * failure.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

import timber.log.Timber;

/**
 * image enhancement filter
 */
public class VividBlurNonBlendFilter extends BaseGPUFilter {

    public VividBlurNonBlendFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }


    @Override
    protected void filterSetup() {
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        // Contrast 2.1 is applied first, so the blur then smooths an already stretched image.
        contrastFilter.setContrast(2.1f);
        filters.add(contrastFilter);

        GPUImageGaussianBlurFilter gpuImageGaussianBlurFilter = new GPUImageGaussianBlurFilter();
        // Default blur settings are used; no radius is set here.
        filters.add(gpuImageGaussianBlurFilter);

    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange) {

        // Renders the bitmap held by the base class.
        prepareFilteredImage(onGPUFilterStateChange, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange, Bitmap bm) {
        try {

            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bm);
            Bitmap finalBitmap = gpuImage.getBitmapWithFilterApplied();

            if (onGPUFilterStateChange != null)
                onGPUFilterStateChange.onFinish(finalBitmap);

        } catch (Exception ex) {
            // Failures are logged and reported as onFail rather than thrown.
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
            Timber.e(ex, "");
        }
        // Null here means rendering threw.
        return finalBitmap;
    }

    @Override
    public String getName() {
        return "Vivid Blur 2";
    }
}
