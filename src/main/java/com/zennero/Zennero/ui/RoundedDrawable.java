/*
 * A drawable that fills its bounds with a rounded rectangle of one color. It uses an 8dp corner
 * radius by default, or a radius in dp given by the caller. The rectangle is rebuilt in setBounds,
 * so bounds must be set before draw. enableShadow adds a black drop shadow below the shape.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zennero.Zennero.util.CommonUtils;

public class RoundedDrawable extends Drawable {

    /**
     * Built in setBounds, and null until bounds are set.
     */
    RectF rect;
    Paint mBgPaint;
    Context context;
    /**
     * Hold the right and bottom edges from the last setBounds.
     */
    int width, height;

    public RoundedDrawable(Context context) {
        this.context = context;
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * The shape is both filled and stroked with the given color.
     */
    public RoundedDrawable(Context context, int color) {
        this.context = context;
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBgPaint.setColor(color);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        width = right;
        height = bottom;
        rect = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Converts the 8dp corner radius to pixels on every draw.
        canvas.drawRoundRect(rect, CommonUtils.DpToPx(context, 8), CommonUtils.DpToPx(context, 8), mBgPaint);
    }

    /**
     * Draws the same shape with a radius of r dp. The framework never calls this overload, so
     * callers must invoke it directly.
     */
    public void draw(Canvas canvas, int r) {
        canvas.drawRoundRect(rect, CommonUtils.DpToPx(context, r), CommonUtils.DpToPx(context, r), mBgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 1;
    }

    public void setColor(int color){
        mBgPaint.setColor(color);
    }

    public void enableShadow(){
        // Shadow with blur radius 18, offset 8 pixels down, in opaque black. invalidateSelf asks
        // the host view to redraw.
        mBgPaint.setShadowLayer(18, 0, 8, 0xff000000);
        invalidateSelf();
    }

}
