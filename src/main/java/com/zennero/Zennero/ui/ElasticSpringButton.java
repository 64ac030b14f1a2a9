/*
 * A SpringButton whose press snaps to the low scale: onDown sets both scale axes and the spring's
 * current value to getLowScale before the parent's onDown runs, so the spring starts from that
 * scale.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ElasticSpringButton extends SpringButton {
    public ElasticSpringButton(Context context) {
        super(context);
    }

    public ElasticSpringButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticSpringButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDown() {
        setScaleX(getLowScale());
        setScaleY(getLowScale());
        scaleSpring.setCurrentValue(getLowScale());
        super.onDown();
    }
}
