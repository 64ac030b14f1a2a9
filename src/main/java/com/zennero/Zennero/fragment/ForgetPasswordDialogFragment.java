/*
 * Shows a dialog that asks for an email address and sends a password-reset request for it, keeping
 * the dialog open and showing the outcome as the dialog's message. The positive button's listener
 * is set after the dialog is shown, so clicks run validation instead of dismissing. Each step sets
 * the PostingState field, then showFeedbackMessage maps that state to a message. After success or
 * failure the field and submit button are locked, and the negative button becomes the only way
 * out. setSupposeEmail has to be called before the dialog is created for its value to appear in
 * the field.
 */
package com.zennero.Zennero.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.util.CommonUtils;

public class ForgetPasswordDialogFragment extends DialogFragment {

    private enum PostingState {
        EMPTY_EMAIL_FIELD,
        INVALID_EMAIL,
        SUBMITTING,
        SUCCESSFUL,
        FAIL
    }

    static final String submittingText = "Loading...";
    static final String resetEmailSentSuccessfulText = "You should receive an email soon.\nIf you face any issues, please contact support@mail.example.";
    static final String resetEmailSentFailText = "This email does not exist.\nIf you face any issues, please contact support@mail.example.";
    static final String emptyEmailTextViewWarningText = "Email address, please?";
    static final String invalidEmailWarningText = "Invalid email address.\nPlease double check.";

    AlertDialog mDialog;
    Button mPositiveButton;
    Button mCancelButton;
    String supposeEmail;
    EditText mEmailTextView;
    /**
     * Must be set before each showFeedbackMessage call; the switch there reads it.
     */
    PostingState state;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogRootView = inflater.inflate(R.layout.fragment_forget_password_dialog, null);
        mEmailTextView = (EditText) dialogRootView.findViewById(R.id.pw_reset_email);
        mEmailTextView.setText(supposeEmail);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogRootView)
                // Add action buttons
                .setMessage(R.string.forget_password_dialog_message_text)
                .setPositiveButton(R.string.forget_password_dialog_positive_text, null)
                .setNegativeButton(R.string.forget_password_dialog_negative_text, null);

        mDialog = builder.create();
        // Focusing the field and forcing the soft keyboard visible lets the user type straight
        // away.
        mEmailTextView.requestFocus();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The positive button listener is set here so that a click does not dismiss the dialog
        AlertDialog d = (AlertDialog)getDialog();
        if(d != null)
        {
            // AlertDialog buttons exist only once the dialog is shown, which is why they are
            // fetched in onStart rather than onCreateDialog.
            mPositiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitEmail();

                }
            });
            mCancelButton = d.getButton(Dialog.BUTTON_NEGATIVE);
            // cancel listener : default

            ((TextView)d.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);


        }


    }


    private void submitEmail() {
        String userEmail = mEmailTextView.getText().toString();

        // An empty field shows a prompt and sends nothing, and the dialog stays open for another
        // try.
        if (userEmail == null ||
                userEmail.isEmpty()) {
            state = PostingState.EMPTY_EMAIL_FIELD;
            showFeedbackMessage();
            return;
        }

        if (!CommonUtils.isValidEmail(userEmail)) {
            state = PostingState.INVALID_EMAIL;
            showFeedbackMessage();
        }
        else {

          // The listener sets the final state, SUCCESSFUL or FAIL, when the reset request
          // finishes.
          BaseApplication.getInstance().getUserManager().forgetPassword(userEmail, new CurrentUserModel.ForgetPasswordListener() {
              @Override
              public void onSuccess() {
                  state = PostingState.SUCCESSFUL;
                  showFeedbackMessage();
              }

              @Override
              public void onFailure(int errorCode, String errorName, String errorMessage) {
                  state = PostingState.FAIL;
                  showFeedbackMessage();
              }
          });

          // Disabling the button keeps further clicks from sending more requests while this one is
          // pending.
          mPositiveButton.setEnabled(false);
          state = PostingState.SUBMITTING;
          showFeedbackMessage();

        }
    }

    /**
     * For SUCCESSFUL and FAIL, makes the email field read-only and leaves only the negative
     * button, relabelled as an okay button, which still dismisses the dialog.
     */
    private void showSubmitCompleteMessage() {
        Button tPositiveButton;
        Button tCancelButton;

        tPositiveButton = mDialog.getButton(Dialog.BUTTON_POSITIVE);
        tCancelButton = mDialog.getButton(Dialog.BUTTON_NEGATIVE);

        switch (state) {
            case SUCCESSFUL:
            case FAIL:

                String tEmailStr = mEmailTextView.getText().toString();
                // TYPE_NULL and disabling stop further editing; the text is then set again from
                // the copy taken just before.
                mEmailTextView.setInputType(InputType.TYPE_NULL);
                mEmailTextView.setEnabled(false);
                mEmailTextView.setText(tEmailStr);

                mPositiveButton.setVisibility(View.GONE);

                mCancelButton.setText(R.string.dialog_button_okay);
                break;

            default:
                Slog.wtf(getClass(), "unknown state");
                break;
        }
    }

    private void showFeedbackMessage() {
        // The request callback can arrive after the fragment has left its activity, when
        // getResources and the dialog can no longer be used, so the update is skipped.
        if (!isAdded() || isDetached())
        {
            return;
        }

        switch (state) {
            case SUCCESSFUL:
                mDialog.setMessage(getResources().getString(R.string.forget_password_dialog_successful));
                showSubmitCompleteMessage();
                break;
            case FAIL:
                mDialog.setMessage(getResources().getString(R.string.forget_password_dialog_fail));
                showSubmitCompleteMessage();
                break;
            case EMPTY_EMAIL_FIELD:
                mDialog.setMessage(getResources().getString(R.string.forget_password_dialog_no_email));
                break;
            case INVALID_EMAIL:
                mDialog.setMessage(getResources().getString(R.string.forget_password_dialog_invalid_email));
                break;
            case SUBMITTING:
                mDialog.setMessage(getResources().getString(R.string.forget_password_dialog_submitting));
                break;

            default:
                Slog.wtf(getClass(), "unknown state");
                break;
        }

    }


    public void setSupposeEmail(String email) {
        // A null or empty address becomes an empty string before it is put in the field in
        // onCreateDialog.
        if (email == null ||
                email.isEmpty()) {
            supposeEmail = "";
        }
        else {
            supposeEmail = email;
        }
    }


}
