/*
 * Lays a coach-mark fragment over a RelativeLayout or FrameLayout. show posts a runnable to the
 * parent view. On first use, that runnable adds a full-size dimming shadow view and a centered
 * frame, then adds the fragment into the frame by its id and animates both in. dismiss detaches
 * the views and clears the frame field, so the next show builds the frame again. The runnable and
 * dismiss share the frame, shadow and fragment fields.
 */
package com.zennero.Zennero.coachmark;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;

public class CoachMarkInjector {
    private final ViewGroup parent;
    private final FragmentManager fm;
    /**
     * Non-null only while the overlay views are attached; show tests it to decide whether to build
     * and add the views.
     */
    private FrameLayout frame;
    /**
     * Created once and kept across dismiss, so later shows add the same shadow view again.
     */
    private View shadow;
    private Fragment fragment;
    private CoachMarkCallback callback;

    /**
     * Both arguments are required, and the parent must be one of the two layout types, because
     * show builds layout params for exactly those two.
     */
    public CoachMarkInjector(ViewGroup parent, FragmentManager fm) {
        if (parent == null || fm == null) {
            throw new NullPointerException("parent / fm cannot be null");
        }

        if (!(parent instanceof RelativeLayout) && !(parent instanceof FrameLayout)) {
            throw new IllegalArgumentException("Only RelativeLayout or FrameLayout is acceptable");
        }

        this.parent = parent;
        this.fm = fm;
    }

    public void show(CoachMarkCallback callback, Fragment fragment) {
        show(callback, fragment, false);
    }

    /**
     * With postDelayed false the delay is 0, but the work is still queued on the parent's message
     * queue rather than run before this method returns.
     */
    public void show(CoachMarkCallback callback, final Fragment fragment, boolean postDelayed) {
        if (fragment == null) {
            throw new NullPointerException("Fragment cannot be null");
        }

        // Frame size comes from the display. On a 1080 x 1920 screen it is 810 px wide and 960 px
        // tall.
        final int height = BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels / 2;
        final int width = BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 3 / 4;
        int delay = postDelayed ? 500 : 0;

        // Overwritten on every call, so only the most recent callback is held.
        this.callback = callback;

        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The views are added on the first show after creation or dismiss. Later calls
                // reuse them and only add another fragment.
                if (frame == null) {
                    frame = new FrameLayout(parent.getContext());
                    ViewGroup.LayoutParams params;
                    if (parent instanceof RelativeLayout) {
                        params = new RelativeLayout.LayoutParams(width, height);
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else {
                        params = new FrameLayout.LayoutParams(width, height);
                        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                    }
                    frame.setLayoutParams(params);
                    // This id must match the container id given to the fragment transaction below,
                    // or the fragment has no place to attach.
                    frame.setId(R.id.coachmark_frame);

                    if (shadow == null) {
                        shadow = new View(parent.getContext());
                        shadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        shadow.setBackgroundColor(0xFF000000);
                        shadow.setAlpha(0.7f);
                        // swallow clicks so they don't reach the views underneath
                        shadow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                    // The shadow is added before the frame, so the frame is drawn above the dimmed
                    // layer.
                    parent.addView(shadow);
                    parent.addView(frame);
                }

                CoachMarkInjector.this.fragment = fragment;

                // commit schedules the transaction; it does not run synchronously. Each show adds
                // another fragment with the same "CoachMark" tag.
                fm.beginTransaction().add(R.id.coachmark_frame, fragment, "CoachMark").commit();
                // Start values are reset before each animation. The shadow fades from 0 to 0.7.
                // The frame starts two heights above its place (with height 960 that is -1920 px)
                // and slides down to 0, slowing as it goes.
                shadow.setAlpha(0);
                frame.setTranslationY(-height * 2);
                // Passing a null listener clears any listener left on this view's animator by an
                // earlier animation.
                ViewCompat.animate(shadow).alpha(0.7f).setListener(null);
                ViewCompat.animate(frame).translationY(0).setInterpolator(new DecelerateInterpolator()).setListener(null);
            }
        }, delay);
    }

    /**
     * Only the views are detached. The frame is dropped so a later show builds a new one, the
     * shadow field still holds its view, and the fragment transaction is not undone.
     */
    public void dismiss() {
        // Does nothing when the overlay is not showing.
        if (frame != null) {
            parent.removeView(frame);
            frame = null;
            if (shadow != null) parent.removeView(shadow);
        }
    }
}
