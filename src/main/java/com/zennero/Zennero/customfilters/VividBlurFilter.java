/*
 * Runs the input through strong contrast and a Gaussian blur, then overlay-blends that result with
 * the unmodified input, all as one GPUImage filter group on the inherited gpuImage. The overlay
 * filter is kept in a field so each render call can hand it the current input bitmap before the
 * group is built. filterSetup must therefore have run first, or the call fails through the catch
 * block. Results go to the callback or, in the sync method, are returned, with null on failure.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;

import timber.log.Timber;

/**
 * image enhancement filter
 */
public class VividBlurFilter extends BaseGPUFilter {

    /**
     * Last stage of the chain; it needs its second bitmap set before each render.
     */
    GPUImageOverlayBlendFilter overlayBlendFilter;

    public VividBlurFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }


    @Override
    protected void filterSetup() {
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        // A contrast of 2.1 more than doubles the spread around the midpoint before blurring.
        contrastFilter.setContrast(2.1f);
        filters.add(contrastFilter);

        GPUImageGaussianBlurFilter gpuImageGaussianBlurFilter = new GPUImageGaussianBlurFilter();
        // Default blur settings are used; no radius is set here.
        filters.add(gpuImageGaussianBlurFilter);

        overlayBlendFilter = new GPUImageOverlayBlendFilter();
        filters.add(overlayBlendFilter);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange) {

        prepareFilteredImage(onGPUFilterStateChange, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange, Bitmap bm) {
        try {
            // The same bitmap is both the group's input and the overlay's second texture, so the
            // blurred, high-contrast image is overlaid against the original; it is set before the
            // group is attached and rendered.
            overlayBlendFilter.setBitmap(bm);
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
            // Same order as the callback path: overlay source first, then group, image and render.
            overlayBlendFilter.setBitmap(bm);
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bm);
            finalBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception ex) {
            // Logged only; the caller sees a null return.
            Timber.e(ex, "");
        }
        return finalBitmap;
    }

    @Override
    public String getName() {
        return "Vivid Blur";
    }
}
