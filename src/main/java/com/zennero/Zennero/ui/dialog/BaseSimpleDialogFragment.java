/*
 * Abstract base for simple dialogs: subclasses must supply confirm and cancel actions and may
 * customise the library's dialog builder.
 */
package com.zennero.Zennero.ui.dialog;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public abstract class BaseSimpleDialogFragment extends SimpleDialogFragment {
    protected static String TAG = "BaseSimpleDialogFragment";

    protected abstract void onConfirm();
    protected abstract void onCancel();
    protected Builder build(Builder builder) {
        return super.build(builder);
    }
}
