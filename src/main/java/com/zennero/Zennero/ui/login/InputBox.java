/*
 * Builds a horizontal row in code: an icon sized to its image, then a single-line EditText taking
 * all remaining width. The setters and getText forward to these two children. alert() animates the
 * whole row, not just the input.
 */
package com.zennero.Zennero.ui.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A form field of the sign-in and sign-up screens: an icon before a one-line text input.
 */
public class InputBox extends LinearLayout {

    private ImageView icon;
    private EditText input;

    public InputBox(Context context) {
        super(context);
        init();
    }

    public InputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this, so the children exist before any setter is called; the icon is
     * added first so it sits at the row's start.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(getContext());
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input = new EditText(getContext());
        input.setSingleLine(true);
        // Width 0 with weight 1 makes the input fill exactly the space the icon leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setText(String text) {
        input.setText(text);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    /**
     * Shakes the field to show that what it holds was refused.
     */
    public void alert() {
        // Keyframes 0, 20, -20, 10, -10, 0 over 300 ms give swings of shrinking size that end back
        // at rest; focus then moves to the input for correction.
        ObjectAnimator.ofFloat(this, "translationX", 0, 20, -20, 10, -10, 0).setDuration(300).start();
        input.requestFocus();
    }
}
