/*
 * Re-grades an image with one tone curve that holds separate red, green and blue control points,
 * each pinned at (0,0) and (1,1). Red and blue mid-tones are darkened, and green gets stronger
 * contrast. The apply methods wrap this single filter in a GPUImageFilterGroup on the shared
 * GPUImage and render on the calling thread. They report through the callback, or return null when
 * an exception is thrown.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import timber.log.Timber;

public class ExtremeDamageFilter extends BaseGPUFilter {

    public ExtremeDamageFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {

        GPUImageToneCurveFilter mGPUToneCurveFilter = new GPUImageToneCurveFilter();

        PointF[] RedCurve = new PointF[3];
        RedCurve[0] = new PointF(0.0f, 0.0f);
        // Red input 0.6196 maps to 0.5765, pulling red mid-tones down.
        RedCurve[1] = new PointF(0.61960787f, 0.5764706f);
        RedCurve[2] = new PointF(1.0f, 1.0f);

        PointF[] GreenCurve = new PointF[4];
        GreenCurve[0] = new PointF(0.0f, 0.0f);
        // Green 0.3333 drops to 0.2549 while 0.7020 rises to 0.7922, an S-shape that deepens green
        // shadows and lifts green highlights.
        GreenCurve[1] = new PointF(0.33333334f, 0.25490198f);
        GreenCurve[2] = new PointF(0.7019608f, 0.7921569f);
        GreenCurve[3] = new PointF(1.0f, 1.0f);

        PointF[] BlueCurve = new PointF[3];
        BlueCurve[0] = new PointF(0.0f, 0.0f);
        // Blue 0.6980 maps to 0.6353, darkening blue mid-tones.
        BlueCurve[1] = new PointF(0.69803923f, 0.63529414f);
        BlueCurve[2] = new PointF(1.0f, 1.0f);

        mGPUToneCurveFilter.setRedControlPoints(RedCurve);
        mGPUToneCurveFilter.setBlueControlPoints(BlueCurve);
        mGPUToneCurveFilter.setGreenControlPoints(GreenCurve);
        // OldSchoolFilter copies this list, so a change here also changes that filter.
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
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bitmap);
            // A null gpuImage or bitmap throws inside the try and ends in onFail or a null result.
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
        return "Extreme Damage";
    }
}
