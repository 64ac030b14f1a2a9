/*
 * Shows a mood tag as ":" plus the tag, coloured with the given hex colour. When a background
 * exists, its 1dp outline gets the same colour.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zennero.Zennero.ui.font.SBTextView;
import com.zennero.Zennero.util.CommonUtils;

public class MoodLabelView extends SBTextView {

    public MoodLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MoodLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoodLabelView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    public void setLabel(String tag, String mood_color) {
        int tColor = Color.parseColor("#" + mood_color);
        setText(":" + tag);
        setTextColor(tColor);
        // The cast throws ClassCastException if the background is any drawable other than a
        // GradientDrawable. A null background only skips the stroke.
        GradientDrawable d = ((GradientDrawable) getBackground());
        if (d != null)
            d.setStroke(CommonUtils.DpToPx(1), tColor);
    }
}
