/*
 * A Button subclass with just the two standard constructors, for creation in code or from layout
 * XML; it adds no behavior.
 */
package com.zennero.Zennero.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The confirming button of the sign-in, sign-up and find-friends screens.
 */
public class SubmitButton extends Button {

    public SubmitButton(Context context) {
        super(context);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
