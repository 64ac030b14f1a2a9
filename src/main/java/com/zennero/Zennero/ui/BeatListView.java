/*
 * Reports the direction of the first vertical drag in each touch gesture, and the scroll direction
 * on each scroll-state change, to an optional FirstRespondListener, and passes its own scroll
 * events on to listeners added with addOnScrollListener. init registers selfOnScroll as the single
 * RecyclerView scroll listener. selfOnScroll asks a RecyclerViewScrollTracker for an incremental
 * offset, using the layout manager that setLayoutManager stored, then forwards each event to the
 * local listener list. computeVerticalScrollOffset also records its result so getOffsetY can
 * return it.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zennero.Zennero.helper.RecyclerViewScrollTracker;

import java.util.ArrayList;

public class BeatListView extends RecyclerView {
    private static boolean DEBUG = true;
    private LayoutManager lm;
    private PointF downPt;
    private PointF movePt;
    /**
     * Scaled touch slop in pixels; a drag must move further than this vertically before its
     * direction is reported.
     */
    private int touchSlop;
    private FirstRespondListener firstRespondListener;
    /**
     * True from ACTION_DOWN until the first move beyond touchSlop, so the direction is reported
     * once per gesture.
     */
    private boolean checkFirstRespond;
    private int offsetY;
    private ArrayList<OnScrollListener> onScrollListeners = new ArrayList<>();

    public BeatListView(Context context) {
        super(context);
        init();
    }

    public BeatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BeatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reserved for the internal scroll listener; use addOnScrollListener instead
     */
    @Deprecated
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        super.setOnScrollListener(onScrollListener);
    }

    public int computeVerticalScrollOffset() {
        //Record computed offset for getOffsetY
        offsetY = super.computeVerticalScrollOffset();
        return offsetY;
    }

    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Stored so selfOnScroll can hand it to the scroll tracker.
        lm = layout;
    }

    private void init() {
        touchSlop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scrollTracker = new RecyclerViewScrollTracker(this);

        // selfOnScroll and onScrollListeners are field initializers, which run after super()
        // returns and before this body, so both are set here.
        setOnScrollListener(selfOnScroll);
        setAnimationCacheEnabled(false); //disable the animation drawing cache
    }

    // Detect first respond to a vertical drag
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPt = new PointF();
            downPt.set(ev.getX(), ev.getY());
            movePt = new PointF();
            checkFirstRespond = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && checkFirstRespond) {
            movePt.set(ev.getX(), ev.getY());
            // Example: with touchSlop 16 and a down at y 500, a move to y 480 gives 20 > 16 with y
            // falling, so scrollDown fires; a move to y 490 waits for a later event.
            if (Math.abs(movePt.y - downPt.y) > touchSlop) {
                if (movePt.y < downPt.y) { //scroll down
                    if (firstRespondListener != null) {
                        firstRespondListener.scrollDown();
                    }
                } else { //scroll up
                    if (firstRespondListener != null) {
                        firstRespondListener.scrollUp();
                    }
                }
                checkFirstRespond = false;
            }
        }
        // Detection only observes, so the event always reaches RecyclerView and normal scrolling
        // goes on.
        return super.onTouchEvent(ev);
    }


    @SuppressWarnings("unused")
    public void setFirstRespondListener(FirstRespondListener firstRespondListener) {
        this.firstRespondListener = firstRespondListener;
    }

    @SuppressWarnings("unused")
    public int getOffsetY() {
        return offsetY;
    }

    //region scrollListener
    public interface FirstRespondListener {
        void scrollDown();

        void scrollUp();
    }

    private RecyclerViewScrollTracker scrollTracker;

    private OnScrollListener selfOnScroll = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (BeatListView.this.firstRespondListener != null) {
                // A negative tracker result is reported as scrollDown, a positive one as scrollUp,
                // and zero reports nothing.
                int incrementalOffset = scrollTracker.calculateIncrementalOffset(lm);

                if (incrementalOffset != 0) {
                    if (incrementalOffset < 0) { //scroll down
                        firstRespondListener.scrollDown();
                    } else if (incrementalOffset > 0) { //scroll up
                        firstRespondListener.scrollUp();
                    }
                }
            }

            // Listeners from addOnScrollListener get events only through here, after the direction
            // callback.
            for (OnScrollListener onScrollListener : onScrollListeners) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            for (OnScrollListener onScrollListener : onScrollListeners) {
                onScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };


    public void addOnScrollListener(OnScrollListener onScrollListener) {
        // The list comes from a field initializer, so a call made while the RecyclerView
        // constructor is still running finds it null and drops the listener; listeners live only
        // in this list, not in RecyclerView.
        if (onScrollListeners != null) {
            onScrollListeners.add(onScrollListener);
        }
    }
    //endregion
}
