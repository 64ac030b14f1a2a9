/*
 * Base for image filters built on GPUImage. A subclass fills the filter list in filterSetup, which
 * the constructor calls. It then applies that list to a bitmap either through a callback or
 * through the sync method, which returns the result or null. The async path runs the sync method
 * inside an AsyncTask, so a subclass that keeps the base sync method gets onFail there. The bitmap
 * given at construction, or later through updateBitmap, is the default source.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class BaseGPUFilter {

    private Context context;
    protected List<GPUImageFilter> filters;
    protected GPUImage gpuImage;

    protected Bitmap bitmap;

    public BaseGPUFilter() {
        this(null);

    }

    public BaseGPUFilter(Context context) {
        this(context, null);

    }

    public BaseGPUFilter(Context context, Bitmap bitmap) {
        this.context = context;
        filters = new ArrayList<>();
        this.bitmap = bitmap;
        // Without a context no GPUImage is made and gpuImage stays null, so such an instance can
        // only lend its filter list; applying it fails.
        if (context != null) {
            gpuImage = new GPUImage(context);
        }
        // Runs before the subclass constructor body and its field initializers, so subclass fields
        // assigned here must not have initializers, or they would be reset afterwards.
        filterSetup();
    }

    protected abstract void filterSetup();

    public abstract String getName();

    public abstract void prepareFilteredImage(OnGPUFilterStateChange callback);

    public abstract void prepareFilteredImage(OnGPUFilterStateChange callback, Bitmap bitmap);

    public void updateBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored, and the previous source is kept.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmap = bitmap;
        }
    }

    public Bitmap prepareFilteredImageSyncOrNull() {
        return prepareFilteredImageSyncOrNull(this.bitmap);
    }

    public Bitmap prepareFilteredImageSyncOrNull(Bitmap bitmap) {
        return null;
    }


    public void prepareFilteredImageAsyncOrNull(OnGPUFilterStateChange callback) {
        new Compose(callback).execute();

    }

    private class Compose extends AsyncTask<Void, Void, Void> {
        final OnGPUFilterStateChange callback;
        private Bitmap result;

        private Compose(OnGPUFilterStateChange callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no callback nothing is rendered, and onPostExecute then calls nothing.
            if (callback != null) {
                result = prepareFilteredImageSyncOrNull();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // result is only set when callback is non-null, so this branch never meets a null
            // callback; the callback runs on the UI thread.
            if (result != null) {
                callback.onFinish(result);
            } else if (callback != null) {
                callback.onFail();
            }
            super.onPostExecute(aVoid);
        }
    }

    public interface OnGPUFilterStateChange {

        public void onFinish(Bitmap filteredImage);

        public void onFail();

    }
}
