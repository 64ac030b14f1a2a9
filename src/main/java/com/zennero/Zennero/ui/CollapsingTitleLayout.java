/*
 * A FrameLayout whose setScrollOffset sets the alpha of every current child to 1 minus the offset.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a title block that fades out as the page under it scrolls: offset 0 shows it fully,
 * offset 1 hides it.
 */
public class CollapsingTitleLayout extends FrameLayout {

    public CollapsingTitleLayout(Context context) {
        super(context);
    }

    public CollapsingTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            // Example: offset 0.25 gives each child alpha 0.75. Children added later keep their
            // own alpha until the next call.
            getChildAt(i).setAlpha(1 - offset);
        }
    }
}
