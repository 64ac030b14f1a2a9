/*
 * Multiplies dp by the screen density and rounds: 11 dp at density 2.5 is 27.5, giving 28.
 */
package com.zennero.android.uikit.app;

import android.content.Context;

/**
 * Helpers of the uikit views.
 */
public class Utils {

    /**
     * dp to pixels on the context's screen.
     */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
