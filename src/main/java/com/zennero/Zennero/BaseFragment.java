package com.zennero.Zennero;

import android.support.v4.app.Fragment;

/**
 * Base of the older fragments.
 */
public class BaseFragment extends Fragment {

    protected BaseApplication app = BaseApplication.getInstance();
}
