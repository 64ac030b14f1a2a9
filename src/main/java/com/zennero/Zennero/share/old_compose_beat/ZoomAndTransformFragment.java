/*
 * Base fragment whose subclasses each supply a transform method.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.support.v4.app.Fragment;

public abstract class ZoomAndTransformFragment extends Fragment {

    public abstract void transform();

}
