/*
 * Draws a horizontal slider: a gradient bar inset by a margin, with a white circular knob dragged
 * along it. onMeasure caches the view size. onDraw centres the knob on the first pass and
 * recomputes the knob radius from the height. onTouchEvent moves the knob by each drag delta and
 * clamps it inside the bar. computeColor maps the knob position to one of thirteen colour
 * resources, which is reported to the listener on every move, and the listener is told when the
 * finger lifts. Touch handling relies on width and buttonRadius, so it assumes at least one
 * measure and draw pass has run.
 */
package com.zennero.Zennero.common.views;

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

    private Paint barPaint;
    private Paint buttonPaint;
    private Drawable bgDrawable;
    private int height;
    private int width;
    /**
     * Stays true until the first onDraw, because init() runs before the width is known and so
     * cannot centre the knob itself.
     */
    private boolean init;
    /**
     * Horizontal centre of the knob in pixels; after a drag it lies between buttonRadius and width
     * - buttonRadius.
     */
    private float offsetX;
    private int margin;
    private OnColorChangeListener listener;
    private int buttonRadius;
    /**
     * Previous touch point, so each move applies only the distance travelled since the last event
     * instead of jumping to the finger.
     */
    private PointF LASTPT;
    private PointF downPt;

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

        // Inset of 9dp on every side of the gradient; the knob is not inset, so it can overlap the
        // bar edges.
        margin = CommonUtils.DpToPx(getContext(), 9);
        init = true;

        bgDrawable = getResources().getDrawable(R.drawable.gradient_slider);
    }

    // Take the full size offered by the parent.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so the raw spec sizes are cached for drawing, clamping and
        // colour mapping.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the background bar.
        bgDrawable.setBounds(margin, margin, width - margin, height - margin);
        bgDrawable.draw(canvas);

        if (init) {
            // Integer division, e.g. width 601 puts the knob at 300.
            offsetX = width / 2;
            init = false;
        }

        // Recomputed on every draw, and touch clamping uses the latest value; for example, height
        // 60px at a density where 2dp is 4px gives a radius of 26.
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

                // Only the x delta is used; vertical motion is ignored.
                PointF mv = new PointF(event.getX() - LASTPT.x, event.getY() - LASTPT.y);
                LASTPT = new PointF(event.getX(), event.getY());

                offsetX += mv.x;
                // Clamps so the whole knob stays in the view; with width 600 and radius 30,
                // offsetX stays within 30..570.
                offsetX = Math.max(buttonRadius, offsetX);
                offsetX = Math.min(width - buttonRadius, offsetX);

                if (listener != null) {
                    listener.onColorChange(computeColor());
                }

                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onRelease();
                }
            }
            // This is to prevent parent views from intercepting the events..
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming the down event is what makes the later move and up events arrive here.
        return true;
    }

    private int computeColor() {
        int start = buttonRadius;
        int end = width - buttonRadius;
        // Divides the right limit into thirteen integer bands; e.g. width 1300, radius 40 gives
        // end 1260, part 96, and offsetX 500 falls in 480..575, giving mood_6. The last band runs
        // from part*12 up to the end.
        int part = end / 13;

        if (offsetX >= start && offsetX < part) {
            return getResources().getColor(R.color.mood_1);
        } else if (offsetX >= part && offsetX < part * 2) {
            return getResources().getColor(R.color.mood_2);
        } else if (offsetX >= part * 2 && offsetX < part * 3) {
            return getResources().getColor(R.color.mood_3);
        } else if (offsetX >= part * 3 && offsetX < part * 4) {
            return getResources().getColor(R.color.mood_4);
        } else if (offsetX >= part * 4 && offsetX < part * 5) {
            return getResources().getColor(R.color.mood_5);
        } else if (offsetX >= part * 5 && offsetX < part * 6) {
            return getResources().getColor(R.color.mood_6);
        } else if (offsetX >= part * 6 && offsetX < part * 7) {
            return getResources().getColor(R.color.mood_7);
        } else if (offsetX >= part * 7 && offsetX < part * 8) {
            return getResources().getColor(R.color.mood_8);
        } else if (offsetX >= part * 8 && offsetX < part * 9) {
            return getResources().getColor(R.color.mood_9);
        } else if (offsetX >= part * 9 && offsetX < part * 10) {
            return getResources().getColor(R.color.mood_10);
        } else if (offsetX >= part * 10 && offsetX < part * 11) {
            return getResources().getColor(R.color.mood_11);
        } else if (offsetX >= part * 11 && offsetX < part * 12) {
            return getResources().getColor(R.color.mood_12);
        } else if (offsetX >= part * 12) {
            return getResources().getColor(R.color.mood_13);
        }

        // Reached only when offsetX is below start; every position at or above start matches a
        // branch.
        return Color.WHITE;
    }

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the ones it needs.
     */
    public static abstract class OnColorChangeListener {
        /**
         * Called when the color selected changes.
         *
         * @param color the newly selected color
         */
        public void onColorChange(int color) {

        }

        /**
         * Called when the user releases their finger after selecting a color.
         */
        public void onRelease() {

        }
    }

    public void setOnColorChangeListener(ColorBar.OnColorChangeListener listener) {
        this.listener = listener;
    }

}
