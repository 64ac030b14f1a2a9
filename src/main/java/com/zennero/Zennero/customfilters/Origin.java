/*
 * Pass-through entry with no GPU filters: the callback form hands the input bitmap back unchanged.
 * It keeps the base sync method, which returns null, so the sync and async forms yield null or
 * onFail.
 */
package com.zennero.Zennero.customfilters;

import android.content.Context;
import android.graphics.Bitmap;

import timber.log.Timber;

public class Origin extends BaseGPUFilter {

    public Origin(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    protected void filterSetup() {

    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback) {
        prepareFilteredImage(callback, bitmap);
    }

    @Override
    public void prepareFilteredImage(OnGPUFilterStateChange callback, Bitmap bitmap) {
        try {
            // The callback is not null-checked here, so one must be supplied.
            callback.onFinish(bitmap);
        } catch (Exception e) {
            Timber.e(e, "");
            callback.onFail();
        }
    }

    @Override
    public String getName() {
        return "Origin";
    }

}
