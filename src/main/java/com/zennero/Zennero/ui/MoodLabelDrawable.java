/*
 * Draws a mood label as text prefixed with a colon, inside a rounded outline, with both in the
 * given hex colour. The constructor fixes the width from the measured text plus padding on each
 * side. Drawable bounds start empty, so setHeight must be called before draw. draw reads the
 * bounds' bottom both for the outline and for centring the text vertically.
 */
package com.zennero.Zennero.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.util.CommonUtils;

public class MoodLabelDrawable extends Drawable {

    private final String label;
    private final Paint bgPaint;
    private final TextPaint textPaint;
    private final int paddingLeft;
    private RectF rect;

    public MoodLabelDrawable(String label, String mood_color) {
        this.label = ":" + label;

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        // The colour arrives as hex digits without the '#', for example "FF8800". Color.parseColor
        // throws IllegalArgumentException for a string it cannot read.
        bgPaint.setColor(Color.parseColor("#" + mood_color));
        bgPaint.setStrokeWidth(CommonUtils.DpToPx(2));

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#" + mood_color));
        textPaint.setTextSize(CommonUtils.DpToPx(BaseApplication.getInstance(),
                12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.createFromAsset(BaseApplication
                .getInstance().getAssets(), "fonts/GothamRnd-Medium.otf"));
        paddingLeft = CommonUtils
                .DpToPx(BaseApplication.getInstance(), 7);

        // Writes straight into the bounds Rect. The width is the width of the label string passed
        // in, plus 7dp on each side.
        getBounds().right = (int) textPaint.measureText(label) + paddingLeft * 2;

        rect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(0, 0, getBounds().right, getBounds().bottom);
        canvas.drawRoundRect(rect, 20, 20, bgPaint);
        // The baseline is half the height minus (descent + ascent) / 2, and ascent is negative.
        // For example, height 40, ascent -11 and descent 3 give 20 + 4 = 24, which centres the
        // glyphs.
        canvas.drawText(label, getBounds().right / 2,
                getBounds().bottom / 2
                        - (textPaint.descent() + textPaint.ascent()) / 2,
                textPaint);
    }

    public void setHeight(int height) {
        getBounds().bottom = height;
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 255;
    }
}
