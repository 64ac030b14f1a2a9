/*
 * A Button subclass with only the two standard constructors, so it can be built in code or
 * inflated from layout XML.
 */
package com.zennero.Zennero.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The welcome screen's button that starts a Facebook sign-in.
 */
public class FacebookLoginButton extends Button {

    public FacebookLoginButton(Context context) {
        super(context);
    }

    public FacebookLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
