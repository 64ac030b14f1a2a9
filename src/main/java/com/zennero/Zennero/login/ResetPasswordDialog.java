/*
 * Non-cancelable dialog that asks for an email address to reset a password. Its Reset and Cancel
 * buttons are reported to the host activity through ResetPasswordDialogListener. The host must
 * implement that interface: onAttach casts the activity to it, and the button handlers installed
 * in onStart call it. Neither button closes the dialog by itself, so the listener must read
 * emailAddress and dismiss the dialog.
 */
package com.zennero.Zennero.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;

import timber.log.Timber;

public class ResetPasswordDialog extends DialogFragment {
    public interface ResetPasswordDialogListener {
        public void onDialogResetPressed(ResetPasswordDialog dialog);
        public void onDialogCancelPressed(ResetPasswordDialog dialog);
    }

    /**
     * Host activity, set in onAttach. It stays null if the cast fails, and the button handlers
     * then do nothing.
     */
    private ResetPasswordDialogListener resetPasswordDialogListener;

    @InjectView(R.id.resetPasswordHelpText)
    TextView resetPasswordHelpText;

    @InjectView(R.id.emailAddress)
    EditText emailAddress;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_reset_password, null);

        ButterKnife.inject(this, view);

        // The null listeners here only create the buttons; the real handlers are attached in
        // onStart.
        builder.setView(view)
                .setPositiveButton(getString(R.string.reset), null)
                .setNegativeButton(getString(R.string.cancel), null);

        // Set cancelable
        setCancelable(false);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface is logged and the dialog is dismissed
        // instead of crashing.
        try {
            resetPasswordDialogListener = (ResetPasswordDialogListener) activity;
        } catch (ClassCastException e) {
            Timber.e(e, "Reset password dialog listener cannot be set");
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the AlertDialog, so getButton returns the real buttons only after
        // that call. Setting listeners directly on the buttons replaces AlertDialog's default
        // handler, which would otherwise dismiss on every click.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positive = d.getButton(Dialog.BUTTON_POSITIVE);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != resetPasswordDialogListener) {
                        resetPasswordDialogListener.onDialogResetPressed(ResetPasswordDialog.this);
                    }
                }
            });

            Button negative = d.getButton(Dialog.BUTTON_NEGATIVE);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != resetPasswordDialogListener) {
                        resetPasswordDialogListener.onDialogCancelPressed(ResetPasswordDialog.this);
                    }
                }
            });
        }
    }
}
