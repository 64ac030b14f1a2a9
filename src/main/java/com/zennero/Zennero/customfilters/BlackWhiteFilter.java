/*
 * Turns an image black and white. Saturation is removed, contrast stays at the library's neutral
 * 1.0, and a tone curve darkens the mid-tones slightly. The three filters run in list order as one
 * GPUImageFilterGroup. Both apply methods build that group on the shared GPUImage and render on
 * the calling thread, then report through the callback or return null on any exception.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import timber.log.Timber;

public class BlackWhiteFilter extends BaseGPUFilter {

    public BlackWhiteFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {
        GPUImageSaturationFilter mGPUSaturationFilter = new GPUImageSaturationFilter();
        // 0.0 mixes each pixel fully to its gray value, while 1.0 would leave the colors
        // unchanged.
        mGPUSaturationFilter.setSaturation(0.0f);
        filters.add(mGPUSaturationFilter);

        GPUImageContrastFilter mGPUContrastFilter = new GPUImageContrastFilter();
        mGPUContrastFilter.setContrast(1.0f);
        filters.add(mGPUContrastFilter);

        GPUImageToneCurveFilter mGPUToneCurveFilter = new GPUImageToneCurveFilter();
        PointF[] points = new PointF[4];
        // Input 0.5294 maps to 0.4471, so mid-tones get darker, while the last point keeps white
        // at 1.
        points[0] = new PointF(0.03529412f, 0.0f);
        points[1] = new PointF(0.5294118f, 0.44705883f);
        points[2] = new PointF(0.7490196f, 0.74509805f);
        points[3] = new PointF(1f, 1f);

        mGPUToneCurveFilter.setRgbCompositeControlPoints(points);
        filters.add(mGPUToneCurveFilter);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback) {
        prepareFilteredImage(callback, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback, Bitmap bitmap) {
        Bitmap filteredBitmap = null;
        try {
            // A new group is built on each call from the same filter objects.
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            // With no context gpuImage is null, so this throws and the callback gets onFail
            // instead.
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bitmap);
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();

            // onFinish runs synchronously, before this method returns.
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
        // Null when rendering threw.
        return filteredBitmap;
    }

    @Override
    public Bitmap prepareFilteredImageSyncOrNull() {
        // Renders the current default source, set at construction or by updateBitmap.
        return prepareFilteredImageSyncOrNull(bitmap);
    }

    @Override
    public String getName() {
        return "B&W";
    }
}
