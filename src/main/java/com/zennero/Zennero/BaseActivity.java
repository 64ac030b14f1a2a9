package com.zennero.Zennero;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Base of the older screens. Keeps the screen size and the action bar height in pixels for the
 * older views that size themselves from them.
 */
public class BaseActivity extends ActionBarActivity {

    public static int WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static int ACTION_BAR_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            ACTION_BAR_HEIGHT = TypedValue.complexToDimensionPixelSize(value.data, metrics);
        }
    }
}
