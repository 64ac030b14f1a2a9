/*
 * Base for beat-element pickers; each subclass must handle the back button.
 */
package com.zennero.Zennero.fragment;

import android.support.v4.app.Fragment;

public abstract class PickBeatElementFragment extends Fragment {

    public abstract void onBackPressed();
}
