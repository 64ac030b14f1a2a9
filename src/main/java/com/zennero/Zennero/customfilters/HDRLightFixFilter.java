/*
 * Sharpens an image twice, applies an opacity filter at 0.8, and overlay-blends the result with
 * the same source bitmap. The overlay filter is kept in a field so each apply call can hand it the
 * current source as its second input before the group is built. Both apply methods then render
 * synchronously on the shared GPUImage, and report through the callback or return null when an
 * exception is thrown.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

import timber.log.Timber;

public class HDRLightFixFilter extends BaseGPUFilter {
    /**
     * Assigned in filterSetup during the superclass constructor; an initializer here would reset
     * it to null afterwards.
     */
    private GPUImageOverlayBlendFilter overlayBlendFilter;

    public HDRLightFixFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {
        GPUImageSharpenFilter mGPUSharpenFilter = new GPUImageSharpenFilter(1.0f);
        filters.add(mGPUSharpenFilter);

        // The second pass at the same 1.0 amount sharpens the already sharpened output again.
        GPUImageSharpenFilter mGPUSharpenFilter2 = new GPUImageSharpenFilter(1.0f);
        filters.add(mGPUSharpenFilter2);

        GPUImageOpacityFilter mGPUITU709ConversionFilter = new GPUImageOpacityFilter();
        mGPUITU709ConversionFilter.setOpacity(0.8f);
        filters.add(mGPUITU709ConversionFilter);

        overlayBlendFilter = new GPUImageOverlayBlendFilter();
        filters.add(overlayBlendFilter);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback) {
        prepareFilteredImage(callback, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback, Bitmap bitmap) {
        Bitmap filteredBitmap = null;
        // The overlay's second input is set from this call's bitmap, so the blend pairs the chain
        // output with the same image the chain started from.
        try {
            //prepare background
            overlayBlendFilter.setBitmap(bitmap);
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bitmap);
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();

            if (callback != null) {
                callback.onFinish(filteredBitmap);
            }
        } catch (Exception e) {
            Timber.e(e, "");
            if (callback != null) {
                callback.onFail();
            }

        }
    }

    @Override
    public Bitmap prepareFilteredImageSyncOrNull(Bitmap bitmap) {
        Bitmap filteredBitmap = null;
        try {
            //prepare background
            overlayBlendFilter.setBitmap(bitmap);
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bitmap);
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return filteredBitmap;
    }

    @Override
    public String getName() {
        return "HDR Fix";
    }
}
