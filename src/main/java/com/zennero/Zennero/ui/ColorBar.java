/*
 * A horizontal slider: it draws a gradient drawable inset by a margin with a white circular knob
 * on top, lets the user drag the knob sideways, and reports a mood color for the knob's position
 * on each move and a release on finger up. onMeasure stores the size. onDraw centers the knob on
 * its first draw and recomputes the knob radius. onTouchEvent shifts offsetX by each move and
 * keeps it within that radius of both ends. computeColor maps offsetX to one of thirteen color
 * resources.
 */
package com.zennero.Zennero.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennero.Zennero.R;
import com.zennero.Zennero.util.CommonUtils;

public class ColorBar extends View {
    private Paint barPaint, buttonPaint;
    private int width, height;
    private int margin;
    private PointF downPt;
    private PointF LASTPT;
    private OnColorChangeListener l;
    /**
     * Set in init so the first onDraw, when width is known, centers the knob; after that, redraws
     * keep the dragged position.
     */
    private boolean init;
    /**
     * Recomputed in every onDraw as half the height minus 2dp; it is 0 before the first draw, so
     * until then the drag clamp reaches the view edges.
     */
    private int buttonRadius;
    private float offsetX;
    private Drawable bgDrawable;

    public ColorBar(Context context) {
        super(context);
        init();
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.BLUE);
        barPaint.setStyle(Paint.Style.FILL);

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(Color.WHITE);
        buttonPaint.setStyle(Paint.Style.FILL);

        margin = CommonUtils.DpToPx(getContext(), 9);

        init = true;

        bgDrawable = getResources().getDrawable(R.drawable.gradient_slider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        bgDrawable.setBounds(margin, margin, width - margin, height - margin);

        bgDrawable.draw(canvas);
        if (init) {
            offsetX = width / 2;
            init = false;
        }
        buttonRadius = height / 2 - CommonUtils.DpToPx(getContext(), 2);
        canvas.drawCircle(offsetX, height / 2, buttonRadius, buttonPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPt = new PointF(event.getX(), event.getY());
            LASTPT = new PointF(event.getX(), event.getY());
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The knob moves by the change since the last event, not to the finger's x: with
                // LASTPT.x 200 and a move to 230, offsetX grows by 30 wherever the touch began.
                PointF mv = new PointF(event.getX() - LASTPT.x, event.getY() - LASTPT.y);
                LASTPT = new PointF(event.getX(), event.getY());
                offsetX += mv.x;
                // Keeps the knob center at least buttonRadius from both ends, so the circle stays
                // inside the view.
                offsetX = Math.max(buttonRadius, offsetX);
                offsetX = Math.min(width - buttonRadius, offsetX);
                if (l != null) {
                    l.onColorChange(computeColor());
                }
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if(l != null){
                    l.onRelease();
                }
            }
            // Sent on every event after the down, so a scrolling parent cannot take over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true claims the whole gesture, so move and up events keep arriving.
        return true;
    }

    private int computeColor() {
        int minOffset = buttonRadius;
        int maxOffset = width - buttonRadius;
        // The track is cut into 13 bands of integer width; with width 1300 and radius 46,
        // maxOffset is 1254, part is 96, and offsetX 650 falls in [576, 672), giving mood_7, while
        // anything from 1152 up gives mood_13.
        int part = maxOffset / 13;

        if (offsetX >= minOffset && offsetX < part)
            return getResources().getColor(R.color.mood_1);
        else if (offsetX >= part && offsetX< 2 * part)
            return getResources().getColor(R.color.mood_2);
        else if (offsetX >= 2 * part && offsetX < 3 * part)
            return getResources().getColor(R.color.mood_3);
        else if (offsetX >= 3 * part && offsetX < 4 * part)
            return getResources().getColor(R.color.mood_4);
        else if (offsetX >= 4 * part && offsetX < 5 * part)
            return getResources().getColor(R.color.mood_5);
        else if (offsetX >= 5 * part && offsetX < 6 * part)
            return getResources().getColor(R.color.mood_6);
        else if (offsetX >= 6 * part && offsetX < 7 * part)
            return getResources().getColor(R.color.mood_7);
        else if (offsetX >= 7 * part && offsetX < 8 * part)
            return getResources().getColor(R.color.mood_8);
        else if (offsetX >= 8 * part && offsetX < 9 * part)
            return getResources().getColor(R.color.mood_9);
        else if (offsetX >= 9 * part && offsetX < 10 * part)
            return getResources().getColor(R.color.mood_10);
        else if (offsetX >= 10 * part && offsetX < 11 * part)
            return getResources().getColor(R.color.mood_11);
        else if (offsetX >= 11 * part && offsetX < 12 * part)
            return getResources().getColor(R.color.mood_12);
        else if (offsetX >= 12 * part)
            return getResources().getColor(R.color.mood_13);
        // Reached only when offsetX is below buttonRadius, which the clamp prevents after any
        // move.
        return Color.WHITE;
    }

    public void setOnColorChangeListener(OnColorChangeListener l) {
        this.l = l;
    }

    /**
     * Both callbacks default to empty bodies, so callers override only the one they need.
     */
    public static abstract class OnColorChangeListener {
        public void onColorChange(int color){}
        public void onRelease(){}
    }
}
