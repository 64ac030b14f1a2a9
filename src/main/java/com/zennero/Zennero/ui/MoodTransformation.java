/*
 * Picasso transformation that redraws a loaded image as a rounded rectangle and lays a translucent
 * mood colour and a dark overlay on top. It then writes the mood word centred in white. key()
 * includes the mood, so Picasso caches each mood's result separately. The source bitmap is
 * recycled because a new bitmap is returned.
 */
package com.zennero.Zennero.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Transformation;

public class MoodTransformation implements Transformation {

    private final String mood;
    /**
     * Read once, when the class loads, from a dimension resource. BaseApplication's instance must
     * therefore exist before this class is first used.
     */
    public static final float RADIUS = BaseApplication.getInstance()
            .getResources().getDimension(R.dimen.default_round_dp);

    public MoodTransformation(String mood) {
        this.mood = mood;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints the source pixels, so drawing a rounded rect with this paint
        // clips the image to rounded corners.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));

        final Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint darkPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        darkPaint.setColor(Color.BLACK);
        // Alpha 100 out of 255 lays black at roughly 39% over the image.
        darkPaint.setAlpha(100);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.createFromAsset(BaseApplication.getInstance()
                .getAssets(), "fonts/" + BaseApplication.getInstance().getString(R.string.century_gothic_bold)));

        float sp = CommonUtils.DpToPx(BaseApplication.getInstance(),
                17);

        textPaint.setTextSize(sp);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Shadow with radius 5, shifted 5px right and 0px down.
        textPaint.setShadowLayer(5, 5, 0, Color.BLACK);

        // The comparison is exact and case-sensitive. Any other mood leaves bgPaint at Paint's
        // default black, which then becomes a translucent black tint. A null mood throws at
        // mood.equals.
        if (mood.equals("happy")) {
            bgPaint.setColor(Color.YELLOW);
        } else if (mood.equals("anxious")) {
            bgPaint.setColor(Color.GREEN);
        } else if (mood.equals("romantic")) {
            bgPaint.setColor(Color.MAGENTA);
        } else if (mood.equals("calm")) {
            bgPaint.setColor(Color.BLUE);
        } else if (mood.equals("angry")) {
            bgPaint.setColor(Color.RED);
        } else if (mood.equals("sad")) {
            bgPaint.setColor(Color.LTGRAY);
        }

        // Applied after the colour is chosen, because setColor also replaces the alpha.
        bgPaint.setAlpha(50);
        Rect bounds = new Rect();
        // Measures the mood text for vertical centring. For example, a 200px-tall image and a
        // 24px-high text give a baseline at 100 + 12 = 112.
        textPaint.getTextBounds(mood, 0, mood.length(), bounds);
        final Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        RectF bound = new RectF(0, 0, source.getWidth(), source.getHeight());

        // The three layers are drawn in order over the same rounded shape: the image, then the
        // mood tint, then the dark overlay.
        canvas.drawRoundRect(bound, RADIUS, RADIUS, paint);
        canvas.drawRoundRect(bound, RADIUS, RADIUS, bgPaint);
        canvas.drawRoundRect(bound, RADIUS, RADIUS, darkPaint);

        canvas.drawText(mood, source.getWidth() / 2, source.getHeight() / 2
                + bounds.height() / 2, textPaint);

        // output is always a new bitmap here, so the source is always recycled. Picasso requires
        // this when a transformation returns a different bitmap.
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
