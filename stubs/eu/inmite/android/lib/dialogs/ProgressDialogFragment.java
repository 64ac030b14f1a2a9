// Stand-in for styled-dialogs' ProgressDialogFragment (eu.inmite.android.lib.dialogs is not served).
// createBuilder(...).show() adds a fragment that shows an indeterminate ProgressDialog with the message.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Extends DialogFragment directly, unlike styled-dialogs, whose ProgressDialogFragment extends its
 * own BaseDialogFragment and takes on that class's styled look.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = "progress_dialog";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

    public static class ProgressDialogBuilder {

        private final FragmentManager fragmentManager;
        private CharSequence message;
        private boolean cancelable = true;
        private boolean cancelableOnTouchOutside = true;

        ProgressDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public ProgressDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        /** Shows the dialog and returns its fragment, to be dismissed by the caller. */
        public DialogFragment show() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence(ARG_MESSAGE, message);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            fragment.show(fragmentManager, TAG);
            return fragment;
        }
    }

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        // The context is dropped here, while styled-dialogs' builder keeps it to resolve text
        // resources.
        return new ProgressDialogBuilder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        if (args != null) {
            dialog.setMessage(args.getCharSequence(ARG_MESSAGE));
            dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        }
        return dialog;
    }
}
