/*
 * Gives an image a faded look. Saturation is cut to 0.75, then a tone curve with separate red,
 * green and blue points raises the blacks of every channel and keeps green and blue below full
 * brightness. Both apply methods wrap the two filters, in that order, in one group on the shared
 * GPUImage and render synchronously. They report through the callback, or return null on an
 * exception.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import timber.log.Timber;

public class RetroFilter extends BaseGPUFilter {

    public RetroFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {
        GPUImageSaturationFilter mGPUSaturationFilter = new GPUImageSaturationFilter();
        // Each color moves a quarter of the way toward its gray value; 1.0 would leave it
        // unchanged.
        mGPUSaturationFilter.setSaturation(0.75f);
        filters.add(mGPUSaturationFilter);

        GPUImageToneCurveFilter mToneCurveFilter = new GPUImageToneCurveFilter();

        PointF[] redCurve = new PointF[8];
        // Red starts at 0.2039 for pure black and stays almost flat up to input 0.2196, so dark
        // reds merge into one lifted band. From there the curve climbs steeply: input 0.5647
        // already reaches 0.7804.
        redCurve[0] = new PointF(0.0f, 0.20392157f);
        redCurve[1] = new PointF(0.101960786f, 0.20392157f);
        redCurve[2] = new PointF(0.21960784f, 0.21960784f);
        redCurve[3] = new PointF(0.3647059f, 0.4117647f);
        redCurve[4] = new PointF(0.5647059f, 0.78039217f);
        redCurve[5] = new PointF(0.70980394f, 0.8666667f);
        redCurve[6] = new PointF(0.8509804f, 0.9607843f);
        redCurve[7] = new PointF(1.0f, 1.0f);

        PointF[] greenCurve = new PointF[7];
        // Green lifts black to 0.2627 but ends at 0.9020, so full green never reaches 1.
        greenCurve[0] = new PointF(0.0f, 0.2627451f);
        greenCurve[1] = new PointF(0.09411765f, 0.27450982f);
        greenCurve[2] = new PointF(0.21960784f, 0.27450982f);
        greenCurve[3] = new PointF(0.43529412f, 0.52156866f);
        greenCurve[4] = new PointF(0.5921569f, 0.7490196f);
        greenCurve[5] = new PointF(0.827451f, 0.88235295f);
        greenCurve[6] = new PointF(1.0f, 0.9019608f);

        PointF[] blueCurve = new PointF[4];
        // Blue runs from 0.2588 to 0.7373, squeezing the whole blue channel into less than half of
        // its range.
        blueCurve[0] = new PointF(0.0f, 0.25882354f);
        blueCurve[1] = new PointF(0.30980393f, 0.32941177f);
        blueCurve[2] = new PointF(0.7411765f, 0.62352943f);
        blueCurve[3] = new PointF(1.0f, 0.7372549f);


        mToneCurveFilter.setRedControlPoints(redCurve);
        mToneCurveFilter.setGreenControlPoints(greenCurve);
        mToneCurveFilter.setBlueControlPoints(blueCurve);

        // Added after the saturation filter, so the curves act on the already desaturated colors.
        filters.add(mToneCurveFilter);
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
            // A null source bitmap or a null gpuImage throws here, and null is returned.
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return filteredBitmap;
    }

    @Override
    public String getName() {
        return "Retro";
    }
}
