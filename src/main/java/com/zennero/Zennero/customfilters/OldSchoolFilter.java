/*
 * Combines two other filters by copying their filter objects into its own list. SmartColdFilter's
 * filters run first, then ExtremeDamageFilter's tone curve. The apply methods render this combined
 * list as one group on the shared GPUImage, synchronously, and report through the callback or
 * return null on an exception.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import timber.log.Timber;

public class OldSchoolFilter extends BaseGPUFilter {

    /**
     * Both helper fields are set during the superclass constructor through filterSetup; an
     * initializer here would overwrite them afterwards.
     */
    private ExtremeDamageFilter extremeDamageFilter;

    private SmartColdFilter smartColdFilter;

    public OldSchoolFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {
        // The helpers are created without a context, so they build no GPUImage and serve only as
        // sources of configured filters.
        extremeDamageFilter = new ExtremeDamageFilter(null, null);
        smartColdFilter = new SmartColdFilter(null, null);

        // addAll shares the same filter instances rather than cloning them, and list order sets
        // the order in which they are applied.
        filters.addAll(smartColdFilter.filters);
        filters.addAll(extremeDamageFilter.filters);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback) {
        prepareFilteredImage(callback, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback, Bitmap bitmap) {
        Bitmap filteredBitmap = null;
        try {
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
        return "Old School";
    }
}
