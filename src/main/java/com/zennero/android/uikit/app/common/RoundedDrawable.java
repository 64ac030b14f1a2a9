/*
 * Paints a solid white, anti-aliased rounded rectangle over the drawable's bounds, using one paint
 * that is set up in the constructor and reused on every draw.
 */
package com.zennero.android.uikit.app.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedDrawable extends Drawable {
    private Paint bgPaint;

    public RoundedDrawable() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Spans from the canvas origin to the bounds' right and bottom edges, with fixed 12-pixel
        // corner radii; bounds of (5, 5, 100, 40) give a 100 by 40 rectangle.
        RectF rect = new RectF(0,0,getBounds().right, getBounds().bottom);
        canvas.drawRoundRect(rect, 12, 12, bgPaint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 1;
    }
}
