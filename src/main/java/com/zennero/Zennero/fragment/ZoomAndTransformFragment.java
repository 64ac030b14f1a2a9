/*
 * Base for fragments that must give callers a transform action.
 */
package com.zennero.Zennero.fragment;

import android.support.v4.app.Fragment;

public abstract class ZoomAndTransformFragment extends Fragment {
    public abstract void transform();
}
