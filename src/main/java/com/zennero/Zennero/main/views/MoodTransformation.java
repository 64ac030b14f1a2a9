/*
 * A Picasso transformation that turns an image into a mood tile. It draws the source with rounded
 * corners, overlays a faint mood-colored tint and a dark layer, then writes the mood word centered
 * in white. key embeds the mood, so Picasso caches the output for each mood separately.
 */
package com.zennero.Zennero.main.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Transformation;

public class MoodTransformation implements Transformation {

    /**
     * The 5 dp corner radius is computed once, when the class loads, so the AppController instance
     * must already exist by then.
     */
    public static final float RADIUS = CommonUtils.DpToPx(AppController.getInstance(), 5);

    private final String mood;

    public MoodTransformation(String mood) {
        this.mood = mood;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint darkPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        darkPaint.setColor(Color.BLACK);
        darkPaint.setAlpha(100);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        float sp = CommonUtils.DpToPx(AppController.getInstance(), 17);
        textPaint.setTextSize(sp);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(5, 5, 0, Color.BLACK);

        // Only these six words get a tint color; any other mood keeps Paint's default black, so
        // those tiles just come out darker.
        if(mood.equals("happy")) {
            bgPaint.setColor(Color.YELLOW);
        } else if(mood.equals("anxious")) {
            bgPaint.setColor(Color.GREEN);
        } else if(mood.equals("romantic")) {
            bgPaint.setColor(Color.MAGENTA);
        } else if(mood.equals("calm")) {
            bgPaint.setColor(Color.BLUE);
        }  else if(mood.equals("angry")) {
            bgPaint.setColor(Color.RED);
        } else if(mood.equals("sad")) {
            bgPaint.setColor(Color.LTGRAY);
        }

        // setAlpha comes after setColor, so every tint is drawn at 50 of 255 opacity whatever
        // color was chosen.
        bgPaint.setAlpha(50);

        Rect bounds = new Rect();
        // Measures the label so it can be centered vertically below.
        textPaint.getTextBounds(mood, 0, mood.length(), bounds);

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF bound = new RectF(0, 0, source.getWidth(), source.getHeight());

        // Image, then mood tint, then darkening overlay, then the centered mood label
        canvas.drawRoundRect(bound, RADIUS, RADIUS, paint);
        canvas.drawRoundRect(bound, RADIUS, RADIUS, bgPaint);
        canvas.drawRoundRect(bound, RADIUS, RADIUS, darkPaint);
        // drawText's y is the baseline, so adding half the text height centers the label; for
        // example, a 200 px high image with 40 px text puts the baseline at 120. CENTER alignment
        // handles the horizontal centering.
        canvas.drawText(mood, source.getWidth() / 2, source.getHeight() / 2 + bounds.height() / 2, textPaint);

        // Picasso expects a transformation to recycle the source when it returns a different
        // bitmap. Here output is always a new bitmap, so source is always recycled.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "mood(mood=" + mood + ")";
    }
}
