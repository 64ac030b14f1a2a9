package com.zennero.Zennero.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages at or left of center stay opaque at full scale. The page to the right is held in place by
 * cancelling the slide, and it fades as it moves away.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= 0f) { // [-Infinity,0]
            view.setAlpha(1);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);
            // Keep the page at full scale
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1f) { // (0,1]
            // For example, position 0.25 gives alpha 0.75 and a translation of -0.25 × pageWidth,
            // which keeps the page in place.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);
        } else { // (1,+Infinity]
            view.setAlpha(0);
        }
    }
}
