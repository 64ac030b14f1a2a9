/*
 * Shows a mood name next to a colour circle and lets the user pick a new colour. Tapping the
 * circle enters edit mode, which hides the name and icon, animates the circle to the left and
 * shows a colour bar. Each change on the bar recolours the circle and passes the colour to
 * onResult as a six-digit hex string. Releasing the bar animates back to normal mode. The starting
 * colour is a hex string without '#', and it is kept across recreation through the saved instance
 * state.
 */
package com.zennero.Zennero.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.transition.ChangeBounds;
import android.support.transition.Scene;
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

public class TransformPickMoodFragment extends ZoomAndTransformFragment {

    private ColorBar colorBar;
    private TextView trackName;
    private CircleView circle;
    private RelativeLayout layout;
    private ViewGroup mSceneRoot;
    /**
     * Circle size in pixels: 35 dp, converted once when the fragment is constructed.
     */
    private int circleSize = CommonUtils.DpToPx(35);
    private TransitionManager mTm;
    private Scene currentScene;
    /**
     * Colour as hex digits without the leading '#', for example "FF8800". This is what
     * updateCircleColor(String) parses.
     */
    private String randomColor;
    private static final String KEY_RANDOM_COLOR = "random_color";


    /**
     * Only this constructor sets the colour. The system recreates fragments through the
     * no-argument constructor, so the colour also has to be saved in onSaveInstanceState.
     */
    public TransformPickMoodFragment(String color) {
        randomColor = color;
    }

    /**
     * Used by the system when it recreates the fragment; the colour comes from the saved state.
     */
    public TransformPickMoodFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_RANDOM_COLOR, randomColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restores the colour from saved state only when the constructor did not supply one.
        if (randomColor == null && savedInstanceState != null) {
            randomColor = savedInstanceState.getString(KEY_RANDOM_COLOR);
        }
        View rootView = inflater.inflate(R.layout.fragment_transform_pickmood, container, false);
        trackName = (TextView)rootView.findViewById(R.id.track_name);
        colorBar = (ColorBar)rootView.findViewById(R.id.color_bar);
        layout = (RelativeLayout) rootView.findViewById(R.id.container);
        // The bar starts INVISIBLE rather than GONE, so it still takes up its place in the layout.
        colorBar.setVisibility(View.INVISIBLE);
        circle = (CircleView)rootView.findViewById(R.id.circle);
        // With no colour from either source, "#null" is parsed and Color.parseColor throws.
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
        return;
    }

    public void updateCircleColor(int color) {
        circle.setColor(color);
    }

    /**
     * Adds '#' for Color.parseColor, so "FF8800" becomes an opaque colour. An eight-digit value is
     * read as alpha followed by RGB.
     */
    public void updateCircleColor(String hexColor) {
        int color = Color.parseColor("#"+hexColor);
        updateCircleColor(color);
    }

    /**
     * Builds a new circle at the right edge, vertically centred with a 16 dp right margin (the
     * same placement normal mode uses), and attaches the same tap handler.
     */
    private void addCircle() {
        circle = new CircleView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                circleSize,
                circleSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, CommonUtils.DpToPx(16), 0);
        circle.setLayoutParams(params);
        layout.addView(circle);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editColorMode();
            }
        });
    }

    private void editColorMode() {

        // beginDelayedTransition must come before the visibility and layout changes, so that
        // ChangeBounds animates from the old bounds to the new ones.
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new DecelerateInterpolator());
        TransitionManager.beginDelayedTransition(layout, transition);
        trackName.setVisibility(View.GONE);
        layout.findViewById(R.id.rowIcon).setVisibility(View.GONE);
        // Moves the circle to the left edge with a 16 dp left margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                circleSize,
                circleSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(CommonUtils.DpToPx(16), 0, 0, 0);
        circle.setLayoutParams(params);
        // The listener is set again on each entry into edit mode, replacing the previous one.
        colorBar.setOnColorChangeListener(new ColorBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                circle.setColor(color);
                // Each change is reported as hex. For example, 0xFFFF8800 is masked to 0xFF8800
                // and formatted as "FF8800".
                onResult(colorIntToHex(color));
            }
            @Override
            public void onRelease() {
                // Releasing the bar ends edit mode.
                normalMode();
            }
        });
        colorBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses editColorMode: shows the name and icon again, returns the circle to the right edge
     * with a 16 dp right margin, and hides the bar.
     */
    private void normalMode() {
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new DecelerateInterpolator());
        TransitionManager.beginDelayedTransition(layout, transition);
        trackName.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.rowIcon).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams colorBarParams = new RelativeLayout.LayoutParams(
                circleSize,
                circleSize);
        colorBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        colorBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        colorBarParams.setMargins(0, 0, CommonUtils.DpToPx(16), 0);
        circle.setLayoutParams(colorBarParams);
        colorBar.setVisibility(View.INVISIBLE);
    }

    public void setMood(String name) {
        if (name != null) {
            trackName.setText(name);
        }
    }

    /**
     * Does nothing here. It receives each picked colour as hex, and because it is public and not
     * final, a subclass can override it.
     */
    public void onResult(String color) {
        return;
    }

    private String colorIntToHex(int color) {
        // Masking drops the alpha byte, and %06X pads the result to six uppercase digits. For
        // example, 0xFF0000FF gives "0000FF".
        return String.format("%06X", (0xFFFFFF & color));
    }
}
