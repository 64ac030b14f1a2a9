/*
 * Animator listener that sets the given view to GONE when an animation ends; start, cancel and
 * repeat do nothing.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.animation.Animator;
import android.view.View;

public class ViewDismissOnAnimationEnd implements Animator.AnimatorListener {

    View v;

    public ViewDismissOnAnimationEnd(View v) {
        this.v = v;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        v.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
