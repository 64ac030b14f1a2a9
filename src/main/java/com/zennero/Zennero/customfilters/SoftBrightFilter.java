/*
 * Renders the input twice through two separate filter chains on two extra GPUImage instances, then
 * add-blends the two results on the inherited gpuImage. filterSetup fills list1 with a
 * midtone-lifting curve plus strong contrast, and list2 with a black-lifting curve, an opacity
 * stage and a second red/blue curve. It also creates the add-blend filter, so it must run before
 * either render method. Both render methods repeat the same sequence: the callback one reports
 * onFinish or onFail, and the sync one returns null on failure.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import timber.log.Timber;

/**
 * image enhancement filter
 */
public class SoftBrightFilter extends BaseGPUFilter {

    /**
     * First branch chain; its output becomes the blend filter's second texture.
     */
    private List<GPUImageFilter> list1;
    /**
     * Second branch chain; its output is the base image the blend is drawn onto.
     */
    private List<GPUImageFilter> list2;
    private GPUImageAddBlendFilter addBlendFilter;
    /**
     * Renderer for list1; it stays null if no context is given.
     */
    private GPUImage tmpGPU1;
    private GPUImage tmpGPU2;

    public SoftBrightFilter(Context context, Bitmap bitmap) {
        super(context, bitmap);
        // With a null context both extra renderers stay null, so every later render throws a
        // NullPointerException, which the catch blocks turn into onFail or a null result.
        if (context != null) {
            tmpGPU1 = new GPUImage(context);
            tmpGPU2 = new GPUImage(context);
        }
    }


    @Override
    protected void filterSetup() {
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();

        GPUImageToneCurveFilter toneCurve1 = new GPUImageToneCurveFilter();

        PointF[] pointFs = new PointF[] {
                new PointF(0, 0),
                new PointF(0.4627451f, 0.54901963f),
                new PointF(1, 1)
        };
        // The composite curve applies to all three channels: input 0.46 maps to about 0.55,
        // brightening the midtones before contrast is raised.
        toneCurve1.setRgbCompositeControlPoints(pointFs);
        list1.add(toneCurve1);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        // Contrast of 2.0 doubles the spread around the midpoint and is applied after the curve
        // above.
        contrastFilter.setContrast(2.0f);
        list1.add(contrastFilter);

        GPUImageToneCurveFilter toneCurve2 = new GPUImageToneCurveFilter();
        // Each channel curve maps 0 to about 0.36 and 1 to 1, compressing the range upward: for
        // example, input 0.5 becomes 0.36 + 0.5 × 0.64 ≈ 0.68.
        PointF[] points1 = new PointF[] {
                new PointF(0, 0.36078432f),
                new PointF(1, 1)
        };

        PointF[] points2 = new PointF[] {
                new PointF(0, 0.36078432f),
                new PointF(1, 1)
        };

        PointF[] points3 = new PointF[] {
                new PointF(0, 0.36078432f),
                new PointF(1, 1)
        };

        toneCurve2.setRedControlPoints(points1);
        toneCurve2.setGreenControlPoints(points2);
        toneCurve2.setBlueControlPoints(points3);
        list2.add(toneCurve2);

        GPUImageOpacityFilter opacityFilter = new GPUImageOpacityFilter();
        // Multiplies alpha by 0.2 in this branch, after the black lift.
        opacityFilter.setOpacity(0.2f);
        list2.add(opacityFilter);

        GPUImageToneCurveFilter toneCurve3 = new GPUImageToneCurveFilter();
        PointF[] points11 = new PointF[] {
                new PointF(0, 0.36862746f),
                new PointF(1, 1)
        };
        PointF[] points12 = new PointF[] {
                new PointF(0, 0.32156864f),
                new PointF(1, 1)
        };

        // Red's black point moves to about 0.37 and blue's to about 0.32; green, given no points
        // here, keeps the curve's default.
        toneCurve3.setRedControlPoints(points11);
        toneCurve3.setBlueControlPoints(points12);
        list2.add(toneCurve3);


        // The blend filter has no second bitmap yet; the render methods set it on each call.
        addBlendFilter = new GPUImageAddBlendFilter();


        filters.add(addBlendFilter);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange) {

        prepareFilteredImage(onGPUFilterStateChange, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange onGPUFilterStateChange, Bitmap bm) {
        try {
            GPUImageFilterGroup filterGroup1 = new GPUImageFilterGroup(list1);
            GPUImageFilterGroup filterGroup2 = new GPUImageFilterGroup(list2);

            // Each branch has its own GPUImage, so both can hold their filter and the same input
            // at once before either bitmap is read.
            tmpGPU1.setFilter(filterGroup1);
            tmpGPU2.setFilter(filterGroup2);

            tmpGPU1.setImage(bm);
            tmpGPU2.setImage(bm);


            Bitmap blendBitmap1 = tmpGPU1.getBitmapWithFilterApplied();
            Bitmap blendBitmap2 = tmpGPU2.getBitmapWithFilterApplied();

            // The list1 result goes in as the blend's second input and the list2 result as the
            // main image, so add-blend sums list1 pixels onto list2 pixels.
            addBlendFilter.setBitmap(blendBitmap1);
            gpuImage.setFilter(addBlendFilter);
            gpuImage.setImage(blendBitmap2);
            Bitmap finalBitmap = gpuImage.getBitmapWithFilterApplied();

            if (onGPUFilterStateChange != null) {
                onGPUFilterStateChange.onFinish(finalBitmap);

                // Garbage collection is requested only on the callback path, after onFinish
                // returns.
                System.gc();
            }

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
            GPUImageFilterGroup filterGroup1 = new GPUImageFilterGroup(list1);
            GPUImageFilterGroup filterGroup2 = new GPUImageFilterGroup(list2);
            tmpGPU1.setFilter(filterGroup1);
            tmpGPU2.setFilter(filterGroup2);
            tmpGPU1.setImage(bm);
            tmpGPU2.setImage(bm);
            Bitmap blendBitmap1 = tmpGPU1.getBitmapWithFilterApplied();
            Bitmap blendBitmap2 = tmpGPU2.getBitmapWithFilterApplied();
            // Same two-branch sequence as the callback version, except that the result is returned
            // instead of reported.
            addBlendFilter.setBitmap(blendBitmap1);
            gpuImage.setFilter(addBlendFilter);
            gpuImage.setImage(blendBitmap2);
            finalBitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception ex) {
            Timber.e(ex, "");
        }
        return finalBitmap;
    }

    @Override
    public String getName() {
        return "Soft Bright";
    }
}
