/*
 * Draws a switch from three layers: an off background, an on background that fades in with the
 * knob's horizontal offset, and a knob drawn at offsetX. While the finger drags, touch events move
 * offsetX directly. On release, the finger's last x picks the state, a Rebound spring animates
 * offsetX to 0 or maxOffsetX, and the toggle listener is told the result. Each spring update
 * writes its value into offsetX and invalidates, so onDraw both renders and clamps whatever offset
 * the drag or the spring produced. maxOffsetX is set only in onDraw and toggleOn, so the release
 * test depends on one of those having run.
 */
package com.zennero.android.uikit.app.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zennero.android.uikit.app.R;
import com.zennero.android.uikit.app.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIToggle extends View {
    public static final Logger logger = LoggerFactory.getLogger(UIToggle.class);

    private GestureDetector gesture;
    private Drawable background;
    private Drawable onBackground;
    private Drawable switcher;
    private int paddingLeft, paddingRight;
    private int width, height;
    /**
     * Touch position at ACTION_DOWN; it is cleared again on release.
     */
    PointF DOWNPT; // Record Mouse Position When Pressed Down
    /**
     * Latest touch position, used by onMove to compute each drag step and by onUp to choose the
     * state; it is null between gestures.
     */
    PointF LASTPT;
    public boolean pressed;
    private Spring spring;
    /**
     * Left edge of the knob in pixels, written by drags and spring updates and clamped to
     * 0..maxOffsetX in onDraw.
     */
    private float offsetX = 0;
    private int switcherHeight;
    private int switcherWidth;
    private int maxOffsetX;
    private OnToggleListener toggleListener;

    public UIToggle(Context context) {
        super(context);
        init();
    }

    public UIToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        background = getContext().getResources().getDrawable(R.drawable.ic_toggle_off_bg);
        onBackground = getContext().getResources().getDrawable(R.drawable.ic_toggle_on_bg);
        switcher = getContext().getResources().getDrawable(R.drawable.ic_toggle_on_switch);
        paddingLeft = paddingRight = Utils.dp(getContext(), 5);
        gesture = new GestureDetector(getContext(), gestureListener);

        // The knob is drawn at half its intrinsic size, so a 60 by 60 image gives a 30 by 30 knob.
        switcherHeight = switcher.getIntrinsicHeight()/2;
        switcherWidth = switcher.getIntrinsicWidth()/2;

        SpringSystem ss = SpringSystem.create();
        spring = ss.createSpring();
        // Tension 150 and friction 6 set how quickly and how softly the knob settles.
        spring.setSpringConfig(new SpringConfig(150.0d, 6.0d));

        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                double val = spring.getCurrentValue();
                offsetX = (float)val;
                UIToggle.this.invalidate();
            }
        });
        // Overshoot clamping ends the animation at its target instead of bouncing past it.
        spring.setOvershootClampingEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the background's intrinsic width, capped by the spec size unless the mode is
        // UNSPECIFIED, plus both paddings: intrinsic 100, spec 80 and 5-pixel paddings give 90.
        // Height is capped the same way but gets no padding.
        width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? background.getIntrinsicWidth() : Math.min(MeasureSpec.getSize(widthMeasureSpec), background.getIntrinsicWidth())) + paddingLeft + paddingRight;
        height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? background.getIntrinsicHeight() : Math.min(MeasureSpec.getSize(heightMeasureSpec), background.getIntrinsicHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(paddingLeft, 0);

        // Both backgrounds fill the width without the side paddings, shifted right by paddingLeft.
        background.setBounds(0, 0, width-paddingLeft-paddingRight, height);
        background.draw(canvas);

        // Fade in the "on" background as the switcher moves right
        onBackground.setBounds(0, 0, width-paddingLeft-paddingRight, height);
        // Scales the offset to an alpha of 0..255 using the maxOffsetX left by the previous draw
        // or by toggleOn; offsetX 40 of 80 gives 128.
        int alpha = Math.min(Math.round(offsetX / maxOffsetX * 255), 255);
        alpha = Math.max(0, alpha);
        onBackground.setAlpha(alpha);
        onBackground.draw(canvas);

        canvas.restore();
        canvas.save();
        // Travel uses the full measured width, paddings included, and the knob is drawn without
        // the paddingLeft shift; clamping writes back into offsetX, keeping both drags and spring
        // values inside the track.
        maxOffsetX = width - switcherWidth;
        offsetX = Math.max(0,offsetX);
        offsetX = Math.min(offsetX, maxOffsetX);
        // Centres the knob vertically: a height of 40 and a knob of 30 give y = 20 - 15 = 5.
        canvas.translate(offsetX, (height/2)-(switcherHeight/2));
        switcher.setBounds(0, 0, switcherWidth, switcherHeight);
        switcher.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dispatches on the raw action value, and any other value is ignored. Returning true keeps
        // the view receiving the rest of the gesture.
        if(event.getAction() == MotionEvent.ACTION_DOWN) onDown(event);
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) onUp(event);
        else if(event.getAction() == MotionEvent.ACTION_MOVE) onMove(event);

        return true;
    }

    private void onDown(MotionEvent e){
        logger.info("OnDown");
        pressed = true;
        this.DOWNPT = new PointF(e.getX(), e.getY());
        this.LASTPT = new PointF(e.getX(), e.getY());

        // Starts the spring from the current offset toward the touch x, so the knob glides to
        // where the finger landed.
        spring.setCurrentValue(offsetX);
        spring.setEndValue(e.getX());

        invalidate();
    }

    private void onUp(MotionEvent e){
        logger.info("OnUp");
        // Compares the finger's last x with half the travel using integer division: with
        // maxOffsetX 80, a last x of 41 animates to 80 and reports true, while 40 animates to 0
        // and reports false.
        if(LASTPT.x > maxOffsetX / 2){
            spring.setCurrentValue(offsetX);
            spring.setEndValue(maxOffsetX);
            if(toggleListener != null){
                this.toggleListener.onToggle(true);
            }
        }else {
            spring.setCurrentValue(offsetX);
            spring.setEndValue(0);
            if(this.toggleListener != null){
                this.toggleListener.onToggle(false);
            }
        }
        pressed = false;

        this.LASTPT = null;
        this.DOWNPT = null;
    }

    public void toggleOn(){
        // Always animates from 0 rather than from the current offset, and recomputes maxOffsetX
        // from the last measured width; the listener is not notified.
        spring.setCurrentValue(0);
        maxOffsetX = width - switcherWidth;
        spring.setEndValue(maxOffsetX);
    }

    public void toggleOff(){
        // Places the spring at 0 with the same target, putting the knob in the off position
        // without notifying the listener.
        spring.setCurrentValue(0);
        spring.setEndValue(0);
    }

    private void onMove(MotionEvent e){
        // Adds the x change since the previous event to offsetX: LASTPT.x 30 and an event x of 42
        // move the knob 12 pixels right.
        PointF mv = new PointF(e.getX() - LASTPT.x, e.getY() - LASTPT.y);
        LASTPT = new PointF(e.getX(), e.getY());
        offsetX += mv.x;
        invalidate();
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector reports distance as the previous position minus the current one, so
            // subtracting it moves the knob with the finger.
            offsetX -= distanceX;
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    public void setOnToggleListener(OnToggleListener listener){
        this.toggleListener = listener;
    }

    public OnToggleListener getOnToggleListener(){
        return this.toggleListener;
    }

    /**
     * Receives the state chosen on release: true when the knob is sent right, false when it is
     * sent to 0.
     */
    public static interface OnToggleListener {
        public void onToggle(boolean state);
    }
}
