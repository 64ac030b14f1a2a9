/*
 * Swaps an image view between two drawable resources. setStatePair stores them, and normal() or
 * activate() shows one; both fields hold 0 until the pair is set.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A tab of TabActionBar: shows one image when not selected and another when selected.
 */
public class Tab extends ImageView {

    private int normalRes;
    private int activeRes;

    public Tab(Context context) {
        super(context);
    }

    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the pair; the image on screen changes only when normal() or activate() is next
     * called.
     */
    public void setStatePair(int normalRes, int activeRes) {
        this.normalRes = normalRes;
        this.activeRes = activeRes;
    }

    public void normal() {
        setImageResource(normalRes);
    }

    public void activate() {
        setImageResource(activeRes);
    }
}
