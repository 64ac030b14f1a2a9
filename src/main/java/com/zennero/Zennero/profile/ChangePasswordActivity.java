/*
 * Lets the signed-in user change their password through a form with current, new and confirm
 * fields. onCreate inflates the layout, injects the fields and sets up the toolbar with up
 * navigation. The reset menu action reads and trims the three fields, then checks in order that
 * all are filled, that SBUser verifies the current password, that the new password equals the
 * confirmation, and that it has at least 8 characters. Only when every check passes is
 * updatePassword sent to the server while a progress dialog shows. On success the local user is
 * updated and the screen closes; on error the dialog is dismissed and some errors go to the app's
 * error handler.
 */
package com.zennero.Zennero.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;

public class ChangePasswordActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.current_password)
    EditText currentPasswordTextView;

    @InjectView(R.id.new_password)
    EditText newPasswordTextView;

    @InjectView(R.id.confirm)
    EditText confirmTextView;

    /**
     * The three values are read again on each reset tap and must be set before
     * requiredFieldCompleted runs, since it calls isEmpty on them.
     */
    private String mCurrentPassword;

    private String mNewPassword;

    private String mConfirm;

    /**
     * Checked in onOptionsItemSelected before the password is changed
     * @return whether all three password fields are filled in
     */
    protected Boolean requiredFieldCompleted() {
        // The values are already trimmed, so a field holding only spaces, such as "   ", becomes
        // "" and counts as empty.
        Boolean empty = mCurrentPassword.isEmpty() ||
                mNewPassword.isEmpty() ||
                mConfirm.isEmpty();

        return empty==false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.inject(this);
        setupToolbar();
    }


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_change_password, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_reset) {
            // A null Editable becomes an empty string, so the later checks never see null.
            mCurrentPassword = currentPasswordTextView.getText() != null ? currentPasswordTextView.getText().toString().trim(): "";
            mNewPassword = newPasswordTextView.getText() != null ? newPasswordTextView.getText().toString().trim(): "";
            mConfirm = confirmTextView.getText() != null ? confirmTextView.getText().toString().trim(): "";

            // An incomplete form consumes the tap and shows no dialog.
            if(!requiredFieldCompleted()){
                return true;
            }

            // A missing current user or a failed local verification both fall through to the
            // wrong-current-password dialog in the else branch.
            if (SBUser.currentUser() != null && SBUser.currentUser().verifyPassword(mCurrentPassword)) {
                if(mNewPassword.equals(mConfirm) == false){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.change_password_new_password_inconsistent);
                    builder.setTitle(R.string.change_password_failed);
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else if(mNewPassword.length() < 8){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.change_password_new_password_format_issue);
                    builder.setTitle(R.string.change_password_failed);
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else {
                    final ProgressDialog pd = AlertDialogUtils.showProgress(this, getResources().getString(R.string.loading),
                            getResources().getString(R.string.loading), true, false);
                    UserService.with().updatePassword(mCurrentPassword, mNewPassword, new ApiServiceDelegate<StandardEndPoint>() {
                        @Override
                        public void success(StandardEndPoint object) {
                            // The local user's password changes only after the server accepts it,
                            // followed by commitChanges on that user.
                            SBUser.currentUser().updatePassword(mCurrentPassword, mNewPassword);
                            SBUser.currentUser().commitChanges();
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            finish();
                        }

                        @Override
                        public void error(ZenneroError error) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            // An error is handed to the app handler only when it is null or
                            // carries a throwable; other errors just close the progress dialog.
                            if (error == null || error.getThrowable() != null) {
                                AppController.getInstance().handleError(error);
                            }
                        }
                    });
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.change_password_wrong_current_password);
                builder.setTitle(R.string.change_password_failed);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            // Returning true here keeps the reset action from reaching the superclass handler.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected String getScreenName() {
        return "Auth Change Password";
    }

}
