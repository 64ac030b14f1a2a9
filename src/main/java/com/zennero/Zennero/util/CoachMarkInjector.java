package com.zennero.Zennero.util;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;

/**
 * Overlays a dimming view and a centered frame on the parent, then adds the coach mark fragment
 * into that frame.
 */
public class CoachMarkInjector {

    private final ViewGroup parent;
    private final FragmentManager fm;

    private CoachMarkCallback callback;
    private View shadow;
    private FrameLayout frame;
    private Fragment fragment;

    /**
     * Construct CoachMarkInjector that can inject a coachmark <code>Fragment</code> into the parameter <code>parent</code>
     * @param parent must be a RelativeLayout or a FrameLayout
     * @param fm FragmentManager
     */
    public CoachMarkInjector(ViewGroup parent, FragmentManager fm) {
        if (parent == null || fm == null) {
            throw new NullPointerException("parent / fm cannot be null");
        } else if (!(parent instanceof RelativeLayout) && !(parent instanceof FrameLayout)) {
            throw new IllegalArgumentException("Only RelativeLayout or FrameLayout is acceptable");
        }

        this.parent = parent;
        this.fm = fm;
    }

    /**
     * display CoachMark without delay
     * @param callback CoachMarkCallback
     * @param fragment CoachMark customized fragment
     */
    public void show(CoachMarkCallback callback, Fragment fragment) {
        show(callback, fragment, false);
    }

    /**
     * display CoachMark with or without delay
     * @param callback CoachMarkCallback
     * @param fragment CoachMark customized fragment
     * @param postDelayed true, to add 500ms delay
     */
    public void show(CoachMarkCallback callback, final Fragment fragment, boolean postDelayed) {

        if (fragment == null) {
            throw new NullPointerException("Fragment cannot be null");
        }

        // Frame size is half the screen height and three quarters of the width. For example,
        // 1080x1920 gives 810x960.
        final int height = AppController.getInstance().getResources().getDisplayMetrics().heightPixels / 2;
        final int width = AppController.getInstance().getResources().getDisplayMetrics().widthPixels * 3 / 4;

        // optional 500 ms delay
        final int delay = (postDelayed) ? 500 : 0;

        this.callback = callback;

        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The frame and shadow are added on the first show after creation or dismiss. Later
                // calls reuse them.
                if (frame == null) {
                    frame = new FrameLayout(parent.getContext());
                    ViewGroup.LayoutParams lp;

                    // position depends on parent layout
                    if (parent instanceof RelativeLayout) {
                        lp =  new RelativeLayout.LayoutParams(width, height);
                        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else {
                        lp =  new FrameLayout.LayoutParams(width, height);
                        ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
                    }

                    frame.setLayoutParams(lp);
                    // This id is the container for the fragment transaction below, so the frame
                    // must be added to the parent before the commit.
                    frame.setId(R.id.coachmark_frame);

                    if (shadow == null) {
                        shadow = new View(parent.getContext());
                        shadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        shadow.setBackgroundColor(Color.BLACK);
                        shadow.setAlpha(0.7f);

                        // consume clicks so they don't reach the views underneath
                        shadow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }

                    // The shadow is added before the frame so the frame is drawn on top of it.
                    parent.addView(shadow);
                    parent.addView(frame);
                }

                // put coach mark fragment
                CoachMarkInjector.this.fragment = fragment;
                fm.beginTransaction().add(R.id.coachmark_frame, fragment, "CoachMark").commit();

                // animate coach mark children
                shadow.setAlpha(0);
                // Starts two half-screens, one full screen height, above the centered position,
                // then slides down into place.
                frame.setTranslationY(-height * 2);

                // Clearing the listener keeps a listener left on the reused animator from firing.
                ViewCompat.animate(shadow).alpha(0.7f).setListener(null);
                ViewCompat.animate(frame).translationY(0).setInterpolator(new DecelerateInterpolator()).setListener(null);

            }
        }, delay);
    }

    public void dismiss() {
        // hide all coach mark layout
        if (frame != null) {
            parent.removeView(frame);
            frame = null;

            if (shadow != null) {
                parent.removeView(shadow);
            }
        }
    }
}
