/*
 * Small view helpers: one takes the Bitmap out of an ImageView, and one converts
 * density-independent pixels to screen pixels.
 */
package com.zennero.Zennero.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zennero.Zennero.core.AppController;

public class Utils {
    /**
     * Returns null when the view is null or its drawable is not a BitmapDrawable; a null drawable
     * also fails the instanceof test.
     */
    public static Bitmap getBitmapFromImageView(ImageView iv){
        Bitmap d = null;
        if(iv!=null){
            if(iv.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) iv.getDrawable());
                d = bitmapDrawable.getBitmap();
            }
        }
        return d;
    }

    /**
     * Scales by the app-wide display metrics from AppController, e.g. dp(8) returns 16 on a screen
     * with density 2.0.
     */
    public static float dp(float value) {
        Resources r = AppController.getInstance().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
        return px;
    }
}
