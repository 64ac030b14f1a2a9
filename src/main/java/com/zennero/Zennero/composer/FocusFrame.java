/*
 * A fixed-size square outline view. It measures itself to MIN_SIZE by MIN_SIZE whatever the
 * parent's specs are, and draws an anti-aliased 2 dp stroke rectangle whose color setColor
 * changes.
 */
package com.zennero.Zennero.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennero.Zennero.util.CommonUtils;

public class FocusFrame extends View {
    private Paint stroke;
    /**
     * 80 dp converted to pixels once, when the class loads; callers subtract half of it to center
     * the frame on a point.
     */
    public static int MIN_SIZE = CommonUtils.DpToPx(80);

    public FocusFrame(Context context) {
        super(context);
        init();
    }

    public FocusFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStrokeWidth(CommonUtils.DpToPx(2));
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MIN_SIZE, MIN_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centered on the rectangle's edges, so half of its width lies outside the
        // view bounds and is clipped.
        canvas.drawRect(0,0,MIN_SIZE,MIN_SIZE,stroke);
    }

    public void setColor(int color) {
        stroke.setColor(color);
        // invalidate schedules a redraw so the new color appears.
        invalidate();
    }
}
