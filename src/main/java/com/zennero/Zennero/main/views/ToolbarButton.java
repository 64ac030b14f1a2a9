/*
 * The click contract shared by both profile toolbar buttons, each of which is its own listener.
 */
package com.zennero.Zennero.main.views;

import android.view.View;

public interface ToolbarButton extends View.OnClickListener{
    @Override
    public void onClick(View v);
}
