/*
 * Implements a SwipeRefreshLayout that stops intercepting a gesture once it moves sideways beyond
 * the touch slop, leaving horizontal drags to its children, and places the refresh indicator
 * relative to the theme's action bar height.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zennero.Zennero.R;

public class XSwipeRefreshLayout extends SwipeRefreshLayout{
    private float mPrevX;
    private float touchSlop;

    public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    	TypedValue typed_value = new TypedValue();
    	getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
    	// The indicator starts one action bar height above the top and settles one action bar
    	// height below it.
    	this.setProgressViewOffset(false, -getResources().getDimensionPixelSize(typed_value.resourceId), getResources().getDimensionPixelSize(typed_value.resourceId));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the down position that every later move is measured against.
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // Horizontal drags are left to the children
                if (xDiff > touchSlop) {
                    return false;
                }
        }

        // Vertical moves within the slop, and all other actions, are left to the standard
        // pull-to-refresh handling.
        return super.onInterceptTouchEvent(event);
    }
}
