/*
 * A SquareImageView that adds no behavior: each constructor passes its arguments straight to the
 * matching parent constructor.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ClearImageView extends SquareImageView {
    public ClearImageView (Context context) {
        super(context);
    }

    public ClearImageView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ClearImageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
