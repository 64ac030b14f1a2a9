/*
 * Email and password sign-in screen. The done button, and the Done or Enter key on the password
 * field, all go through preLoginCheck, which validates locally before login() calls the backend
 * through SBUser. On success, the user and password are stored and the host activity is replaced
 * by MainActivity. On failure, the error always goes to AppController.handleError and is then
 * shown in an alert if the fragment is still attached. The forgot-password button opens
 * ResetPasswordDialog, whose host activity must implement its listener interface.
 */
package com.zennero.Zennero.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.helper.RegisterLoginHelper;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;

import timber.log.Timber;

public class SignInFragment extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener {

    @InjectView(R.id.emailInput)
    EditText emailInput;

    @InjectView(R.id.passwordInput)
    EditText passwordInput;

    @InjectView(R.id.forgotPasswordButton)
    Button forgotPasswordButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signin, container, false);
        ButterKnife.inject(this, root);

        // The fragment handles the keyboard action and the forgot-password click itself; onClick
        // assumes forgotPasswordButton is the only view using this listener.
        passwordInput.setOnEditorActionListener(this);
        forgotPasswordButton.setOnClickListener(this);

        return root;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the password field is handled; actions from other views return false, so their
        // default behavior runs.
        if(v==passwordInput) {
            // Every editor action on the password field is consumed
            handled = true;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                preLoginCheck();
            }
            else if((event!=null)&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                preLoginCheck();
            }
        }
        return handled;
    }

    @OnClick(R.id.bigDoneButton)
    public void doneButtonPressed(final View v) {
        preLoginCheck();
    }

    /**
     * Passes only when CommonUtils.isValidEmail accepts the email and the password has at least 8
     * characters. For example, a valid address with "1234567" (7 chars) shows the credential alert
     * without any network call, while "12345678" goes on to login().
     */
    private void preLoginCheck() {
        boolean pass = false;
        if ((emailInput.getText() != null) && (CommonUtils.isValidEmail(emailInput.getText().toString())) &&
                (passwordInput.getText() != null) && (passwordInput.getText().toString().length() >= 8)) {
            pass = true;
        }

        if (pass) {
            login();
        } else {
            showAlertViewForMessage(getResources().getString(R.string.email_login_credential_error));
        }
    }

    private void login() {
        final ProgressDialog pd = AlertDialogUtils.showProgress(getActivity(),
                null,
                getResources().getString(R.string.loading),
                true,
                false);

        // Held in a final local so success() can store it with the user.
        final String password = passwordInput.getText().toString();
        SBUser.with().loginWithEmailAndPassword(emailInput.getText().toString(), password, new ApiServiceDelegate<CurrentUser>() {
            @Override
            public void success(CurrentUser user) {
                if ((null != pd) && (pd.isShowing())) {
                    pd.dismiss();
                }
                if (null != user) {
                    // The user is stored before the attachment check, so the session is saved even
                    // if the fragment has been detached by the time the reply arrives.
                    SBUser.setCurrentUser(user, password);
                    // Callbacks can arrive after the fragment is detached, when getActivity() is
                    // null and starting an activity would fail.
                    if (getActivity() == null) {
                        return;
                    }
                    // Opening Main Activity
                    Intent intent = new Intent(AppController.getInstance(), MainActivity.class);
                    intent.putExtra("kUnAuthPreview", false);

                    // Closing all the Activities
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Staring Main Activity
                    startActivity(intent);
                    // Finishing the host removes the sign-in screen from the back stack.
                    getActivity().finish();
                } else {
                    Timber.e("user == null while receiving success callback");
                    // A success without a user becomes a -1011 database error and is routed
                    // through error(), so the same dismissal and alert path is used; the alert
                    // shows wrong_on_login.
                    ZenneroError e = new ZenneroError();
                    e.setStatusCode(RegisterLoginHelper.LOGIN_ERROR_DATABASE);

                    error(e);
                }
            }

            @Override
            public void error(ZenneroError error) {
                if ((null != pd) && (pd.isShowing())) {
                    pd.dismiss();
                }
                // Called for every failure before the attachment check, so the error is still
                // reported when no alert can be shown.
                AppController.getInstance().handleError(error);
                if (getActivity() == null) {
                    return;
                }
                // With no throwable, errorMessageFromLoginError always returns a message, so the
                // alert never gets null here. A null error, or one with a throwable, gets the
                // generic wrong_on_login text.
                if ((error != null) && (error.getThrowable() == null)) {
                    String errorMessage = RegisterLoginHelper.errorMessageFromLoginError(error);
                    showAlertViewForMessage(errorMessage);
                }
                else{
                    showAlertViewForMessage(getResources().getString(R.string.wrong_on_login));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new dialog is created on each click; the tag names it in the support FragmentManager.
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
        resetPasswordDialog.show(getActivity().getSupportFragmentManager(), "Reset Password Dialog");
    }

    private void showAlertViewForMessage(final String errorMessage) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(getString(R.string.oops))
                .setMessage(errorMessage)
                .setNegativeButton(getString(R.string.ok), null);

        final AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views so the fragment holds no references to the destroyed view
        // hierarchy.
        ButterKnife.reset(this);
    }
}
