/*
 * Wraps a RelativeLayout; inject returns a new instance for the given layout, leaving this one
 * unchanged.
 */
package com.zennero.Zennero.util;

import android.widget.RelativeLayout;

public class ProgressInjector {
    RelativeLayout root;

    public ProgressInjector inject(RelativeLayout root){
        return new ProgressInjector(root);
    }

    ProgressInjector(RelativeLayout root){
        this.root = root;
    }

}
