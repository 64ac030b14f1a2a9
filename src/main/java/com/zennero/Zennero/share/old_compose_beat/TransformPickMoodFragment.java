/*
 * Shows a mood's track name next to a coloured circle and lets the user recolour it. The starting
 * colour, hex without '#', comes from the constructor or, after recreation, from the saved state.
 * Tapping the circle animates into edit mode: the circle moves left, the name and icon hide, and a
 * colour bar appears. Each colour change paints the circle and passes six-digit hex to onResult,
 * and releasing the bar animates back. onResult is empty here so a subclass can override it.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.CircleView;
import com.zennero.Zennero.common.views.ColorBar;
import com.zennero.Zennero.util.CommonUtils;

/**
 * Lint is silenced because the colour arrives through a constructor; the no-argument constructor
 * together with onSaveInstanceState covers recreation.
 */
@SuppressLint("ValidFragment")
public class TransformPickMoodFragment extends ZoomAndTransformFragment {
    private TextView trackName;
    private ColorBar colorBar;
    private CircleView circle;
    private RelativeLayout layout;
    /**
     * Side length of the circle in pixels, computed once when the fragment is created.
     */
    private int circleSize = CommonUtils.DpToPx(35);
    private String randomColor;
    private static final String KEY_RANDOM_COLOR = "random_color";
    public TransformPickMoodFragment(String randomColor){
        this.randomColor = randomColor;
    }

    /**
     * Used by the system when it recreates the fragment; the colour comes from the saved state.
     */
    public TransformPickMoodFragment(){
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the colour so that the no-argument constructor path can restore it in
        // onCreateView.
        outState.putString(KEY_RANDOM_COLOR, randomColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A colour passed to the constructor wins; the saved one is read only when none was
        // passed.
        if (randomColor == null && savedInstanceState != null) {
            randomColor = savedInstanceState.getString(KEY_RANDOM_COLOR);
        }
        View rootView = inflater.inflate(R.layout.fragment_transform_pickmood, container, false);
        trackName = (TextView) rootView.findViewById(R.id.track_name);
        colorBar = (ColorBar) rootView.findViewById(R.id.color_bar);
        layout = (RelativeLayout) rootView.findViewById(R.id.container);
        colorBar.setVisibility(View.INVISIBLE);
        circle =  (CircleView) rootView.findViewById(R.id.circle);
        // Expects randomColor as hex without '#', e.g. "FF8800".
        updateCircleColor(randomColor);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editColorMode();
            }
        });

        return rootView;
    }

    @Override
    public void transform() {

    }

    public void updateCircleColor(int color){
        circle.setColor(color);
    }

    public void updateCircleColor(String colorString){
        // Prefixing '#' makes, e.g., "FF8800" parse as a colour with full alpha, since six digits
        // imply FF alpha.
        int color = Color.parseColor("#" + colorString);
        updateCircleColor(color);
    }

    /**
     * Builds a new circle at the right edge, 16dp in, and wires it to edit mode like the inflated
     * one.
     */
    private void addCircle() {
        circle = new CircleView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                circleSize, circleSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0,0, CommonUtils.DpToPx(16),0);
        circle.setLayoutParams(params);
        layout.addView(circle);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editColorMode();
            }
        });
    }

    /**
     * beginDelayedTransition must run before the visibility and layout changes so that
     * ChangeBounds animates the circle moving from right to left.
     */
    private void editColorMode() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new DecelerateInterpolator());
        TransitionManager.beginDelayedTransition(layout, changeBounds);
        trackName.setVisibility(View.GONE);
        layout.findViewById(R.id.rowIcon).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                circleSize, circleSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(CommonUtils.DpToPx(16),0,0,0);
        circle.setLayoutParams(params);
        colorBar.setOnColorChangeListener(new ColorBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                circle.setColor(color);
                // Reports on every colour step, not only on release.
                onResult(colorIntToHex(color));
            }

            @Override
            public void onRelease() {
                normalMode();
            }
        });
        colorBar.setVisibility(View.VISIBLE);
    }

    private void normalMode() {
        // Mirrors editColorMode: the same animated transition, but it puts the circle back at the
        // right edge and shows the name and icon again.
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new DecelerateInterpolator());
        TransitionManager.beginDelayedTransition(layout, changeBounds);
        trackName.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.rowIcon).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                circleSize, circleSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, CommonUtils.DpToPx(16), 0);
        circle.setLayoutParams(params);
        colorBar.setVisibility(View.INVISIBLE);
    }

    public void setMood(String mood) {
        if (mood != null) {
            trackName.setText(mood);
        }
    }

    public void onResult(String color) {

    }
    private String colorIntToHex(int color){
        // Masks off alpha and pads to six upper-case hex digits; e.g. 0xFF00A0FF gives "00A0FF",
        // the form updateCircleColor(String) accepts.
        return String.format("%06X", (0xFFFFFF & color));
    }
}
