/*
 * Tints an image with a single monochrome filter using color (0.6, 0.4, 0.1) at intensity 0.7.
 * Both apply methods wrap it in a filter group on the shared GPUImage and render synchronously.
 * They report through the callback, or return null on an exception.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;

import timber.log.Timber;

public class RedPassFilter extends BaseGPUFilter {

    public RedPassFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {
        GPUImageMonochromeFilter mGPUMonochromeFilter = new GPUImageMonochromeFilter();
        // The three arguments are the red, green and blue parts of the tint color, each from 0 to
        // 1.
        mGPUMonochromeFilter.setColorRed(0.6f, 0.4f, 0.1f);
        // At 0.7 the output mixes 70% of the tinted monochrome image with 30% of the original.
        mGPUMonochromeFilter.setIntensity(0.7f);
        filters.add(mGPUMonochromeFilter);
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
            // Renders on the calling thread; a null gpuImage or a failed render sends the callback
            // onFail.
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
            // Null is returned when this throws, for example when there is no context and gpuImage
            // is null.
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return filteredBitmap;
    }

    @Override
    public String getName() {
        return "Red Pass";
    }
}
