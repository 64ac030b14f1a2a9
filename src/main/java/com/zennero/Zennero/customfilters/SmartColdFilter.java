/*
 * Builds a three-stage GPUImage chain into the inherited filters list and renders a bitmap through
 * it: desaturation, then neutral contrast, then per-channel tone curves. Both render methods wrap
 * that list in a fresh filter group on the shared gpuImage, so they depend on filterSetup having
 * filled the list first. The callback variant reports through onFinish or onFail, and the sync
 * variant returns null on failure.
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

/**
 * image enhancement filter
 */
public class SmartColdFilter extends BaseGPUFilter {

    public SmartColdFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }


    @Override
    protected void filterSetup() {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        // Saturation below 1.0 mixes colours toward their gray luminance; at 0.7, seventy percent
        // of the original colour difference is kept.
        saturationFilter.setSaturation(0.7f);
        filters.add(saturationFilter);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        // A contrast of 1.0 leaves pixels unchanged, so as set this stage passes the image
        // through.
        contrastFilter.setContrast(1f);
        filters.add(contrastFilter);

        GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();

        // Red curve: an input of about 0.31 drops to about 0.20, while an input near 0.77 rises to
        // about 0.80, which steepens the red midtones; the ends stay pinned at 0 and 1.
        PointF[] topCurve = new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(0.30980392156862746f, 0.19607843137254902f),
                new PointF(0.7686274509803922f, 0.796078431372549f),
                new PointF(1.0f, 1.0f)
        };

        PointF[] middleCurve = new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(0.27450980392156865f, 0.20392156862745098f),
                new PointF(0.8117647058823529f, 0.8470588235294118f),
                new PointF(1.0f, 1.0f)
        };

        // With only two points, the blue curve is a straight segment from (0.13, 0.15) to (1.0,
        // 0.95): low blues are lifted slightly and the top is capped near 0.95.
        PointF[] bottomCurve = new PointF[] {
                new PointF(0.12941176470588237f, 0.14901960784313725f),
                new PointF(1.0f, 0.9529411764705882f)
        };

        // Arrays go by channel as called here: topCurve feeds red, bottomCurve feeds blue and
        // middleCurve feeds green.
        toneCurveFilter.setRedControlPoints(topCurve);
        toneCurveFilter.setBlueControlPoints(bottomCurve);
        toneCurveFilter.setGreenControlPoints(middleCurve);
        filters.add(toneCurveFilter);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange) {

        // Renders the bitmap held by the base class.
        prepareFilteredImage(onGPUFilterStateChange, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange, Bitmap bm) {
        try {
            // A new group is built on each call from the current list, so the render always uses
            // the list's present contents.
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            gpuImage.setFilter(filterGroup);
            gpuImage.setImage(bm);
            Bitmap finalBitmap = gpuImage.getBitmapWithFilterApplied();

            if (onGPUFilterStateChange != null)
                onGPUFilterStateChange.onFinish(finalBitmap);

        } catch (Exception ex) {
            // Any failure in setup or rendering is logged and turned into onFail; no exception
            // reaches the caller.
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
        // Null means rendering threw; the error has already been logged.
        return finalBitmap;
    }

    @Override
    public String getName() {
        return "Smart Cold";
    }
}
