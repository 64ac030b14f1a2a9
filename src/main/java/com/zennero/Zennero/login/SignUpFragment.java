/*
 * Runs the sign-up form: it validates email, username and password, registers the account, logs
 * the new user in and then opens the main screen. When started for a Facebook user with a
 * logged-in session, it prefills the form from the Facebook profile and sends the session's access
 * token with registration, then saves and uploads the picture shown. Registration, login and
 * upload run as chained asynchronous callbacks that share one progress dialog, and each end of the
 * chain dismisses it. Views are injected in onCreateView and nulled in onDestroyView, so the
 * profile callback checks them for null.
 */
package com.zennero.Zennero.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.ProfilePicUpdateEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.profile.views.ProfilePicView;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.FileUtils;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import timber.log.Timber;

public class SignUpFragment extends Fragment implements TextView.OnEditorActionListener {

    // Error
    private final static int NO_ERROR = 0;
    /**
     * The flags are distinct powers of two, so a sum of different flags equals their bitwise union
     * and each one can be tested with a mask; e.g. a bad email plus a too-short username gives 1 +
     * 4 = 5.
     */
    private final static int REGISTER_ERROR_EMAIL = 1;
    private final static int REGISTER_ERROR_USERNAME = 2;
    private final static int REGISTER_ERROR_USERNAME_LENGTH = 4;
    private final static int REGISTER_ERROR_PASSWORD = 8;

    /**
     * Argument key for whether to prefill the form from Facebook; the activity has its own
     * constant with an equal string for its intent extra.
     */
    public final static String kFacebookRegister = "kFacebookRegister";

    /**
     * Filled by injection in onCreateView and set to null in onDestroyView, so these are usable
     * only while the view exists.
     */
    @InjectView(R.id.usernameInput) EditText usernameInput;
    @InjectView(R.id.emailInput) EditText emailInput;
    @InjectView(R.id.passwordInput) EditText passwordInput;
    @InjectView(R.id.profileImage) ProfilePicView profilePicView;

    /**
     * Set only when Facebook loading was requested; its session's access token later decides which
     * register and login calls are made.
     */
    private SimpleFacebook mFacebook;
    private boolean loadFacebookData = false;
    /**
     * Facebook picture URL; when non-null after login, the bitmap currently shown in
     * profilePicView is saved and uploaded.
     */
    private String profilePicUrl;

    public SignUpFragment() {
        super();
    }

    /**
     * The flag goes into the fragment arguments, which Android keeps when it recreates the
     * fragment, so onCreateView can read it back.
     */
    public static SignUpFragment newInstance(Boolean setupFacebook) {
        SignUpFragment fragment = new SignUpFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(kFacebookRegister, setupFacebook);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, loadFacebookData keeps its default false and no Facebook data is
        // loaded.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadFacebookData = bundle.getBoolean(kFacebookRegister, false);
        }

        View root = inflater.inflate(R.layout.fragment_signup, container, false);
        // Injection must happen before any field below is used, including the password field's
        // editor listener.
        ButterKnife.inject(this, root);

        passwordInput.setOnEditorActionListener(this);

        // Facebook related loading account information here.
        if (loadFacebookData) {
            mFacebook = SimpleFacebook.getInstance(getActivity());
            // Profile data is requested only for a logged-in Facebook session; otherwise the
            // picture view is hidden, as in the non-Facebook case.
            if (mFacebook != null && mFacebook.isLogin()) {
                final ProgressDialog pd = AlertDialogUtils.showProgress(getActivity(), null,
                                                                        getResources().getString(R.string.loading), true, false);
                // Asks for a 200 by 200 square picture along with id, email and name.
                PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
                pictureAttributes.setHeight(200);
                pictureAttributes.setWidth(200);
                pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
                Profile.Properties properties = new Profile.Properties.Builder()
                        .add("id")
                        .add("email")
                        .add("name")
                        .add("picture", pictureAttributes)
                        .build();
                mFacebook.getProfile(properties, new OnProfileListener() {
                    @Override
                    public void onComplete(Profile response) {
                        super.onComplete(response);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // The response can arrive after onDestroyView has nulled the injected
                        // views; in that case nothing is filled in, but the progress dialog has
                        // already been dismissed above.
                        if (usernameInput == null || emailInput == null || profilePicView == null) {
                            return;
                        }
                        if (response.getPicture() != null) {
                            profilePicUrl = response.getPicture();
                            Picasso.with(getActivity()).load(profilePicUrl).fit().into(profilePicView);
                        }
                        // e.g. a name "First Last" becomes "first.last". Only space characters are
                        // replaced, and the suggestion still goes through checkInputField like
                        // typed input.
                        if (response.getName() != null) {
                            // Replace whitespace with dots for the suggested username.
                            usernameInput.setText(response.getName().replace(" ", ".").toLowerCase());
                        }
                        if (response.getEmail() != null) {
                            emailInput.setText(response.getEmail());
                        }
                    }

                    @Override
                    public void onFail(String reason) {
                        // On failure only the dialog closes, and the form stays empty for manual
                        // entry.
                        super.onFail(reason);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                });

            } else {
                profilePicView.setVisibility(View.GONE);
            }
        } else {
            profilePicView.setVisibility(View.GONE);
        }

        return root;
    }

    @OnClick(R.id.bigDoneButton)
    public void doneButtonPressed(View v) {
        checkInputField();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Events from other fields are not consumed and fall back to default handling.
        boolean handled = false;
        if (v == passwordInput) {
            // Either a hardware Enter key or the keyboard's Done action submits the form. For the
            // password field the event is reported as handled even when neither matches.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                checkInputField();
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkInputField();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Collects the three field values, adds one flag for each failed rule and hands the total to
     * determineRegisterOrNotBasedOnErrorCode. Each flag is added at most once, so the total is a
     * clean bit set.
     */
    protected void checkInputField() {
        int errorCode = NO_ERROR;
        String email = null, username = null, password = null;
        // A null text counts as invalid, the same as a failed format check.
        if (emailInput.getText() != null) {
            email = emailInput.getText().toString();
        }
        if (email != null) {
            if (!CommonUtils.isValidEmail(email)) {
                errorCode += REGISTER_ERROR_EMAIL;
            }
        } else {
            errorCode += REGISTER_ERROR_EMAIL;
        }
        if (usernameInput.getText() != null) {
            username = usernameInput.getText().toString();
        }
        if (username != null) {
            if (!CommonUtils.isValidUsername(username)) {
                errorCode += REGISTER_ERROR_USERNAME;
            }
            // Length is checked separately from format, so a badly formatted 3-character name sets
            // both flags: 2 + 4 = 6. The allowed range is 6 to 20 inclusive: "abcde" fails and
            // "abcdef" passes.
            if (username.length() < 6 || username.length() > 20) {
                errorCode += REGISTER_ERROR_USERNAME_LENGTH;
            }
        } else {
            errorCode += REGISTER_ERROR_USERNAME;
        }
        if (passwordInput.getText() != null) {
            password = passwordInput.getText().toString();
        }
        if (password != null) {
            // At least 8 characters are required, and there is no upper bound.
            if (password.length() < 8) {
                errorCode += REGISTER_ERROR_PASSWORD;
            }
        } else {
            errorCode += REGISTER_ERROR_PASSWORD;
        }
        determineRegisterOrNotBasedOnErrorCode(errorCode, email, username, password);

    }

    /**
     * With no flags set it registers, passing the Facebook access token when a session with one
     * exists. Otherwise each set flag adds one message, and all messages are shown in one alert,
     * one per line.
     */
    protected void determineRegisterOrNotBasedOnErrorCode(int errorCode, String email, String username, String password) {
        if (errorCode == NO_ERROR) {
            // mFacebook is assigned only when Facebook loading was requested, so ordinary sign-ups
            // take the token-less path.
            if (mFacebook != null && mFacebook.getSession() != null
                    && mFacebook.getSession().getAccessToken() != null) {
                register(email, username, password, mFacebook.getSession().getAccessToken());
            } else {
                register(email, username, password);
            }
        } else {
            // TODO: Make it more friendly prompt when facing multiple error.
            ArrayList<String> messages = new ArrayList<>();
            // e.g. errorCode 5 matches masks 1 and 4, which gives the invalid-email and
            // username-length messages in that order.
            if ((errorCode & REGISTER_ERROR_EMAIL) != 0) {
                messages.add(getString(R.string.forget_password_dialog_invalid_email));
            }
            if ((errorCode & REGISTER_ERROR_USERNAME) != 0) {
                messages.add(getString(R.string.register_username_invalid_format));
            }
            if ((errorCode & REGISTER_ERROR_USERNAME_LENGTH) != 0) {
                messages.add(getString(R.string.register_username_char_length));
            }
            if ((errorCode & REGISTER_ERROR_PASSWORD) != 0) {
                messages.add(getString(R.string.register_password_less_than_6_char));
            }
            String errorMessage = TextUtils.join("\n", messages);
            showAlertViewForMessage(errorMessage);
        }
    }

    /**
     * Email and password registration; the null token selects email login once the account is
     * created.
     */
    private void register(String email,
                          String username,
                          String password) {
        register(email, username, password, null);
    }

    /**
     * Chains registration, then login with the new account, then a picture upload for Facebook
     * users. The progress dialog created here is shared by every callback in the chain and is
     * dismissed at each end, whether it succeeds or fails.
     */
    private void register(final String email,
                          final String username,
                          final String password,
                          final String facebookAccessToken) {
        final ProgressDialog pd = AlertDialogUtils.showProgress(getActivity(), null,
                                                                getResources().getString(R.string.loading), true, false);

        UserService.with().register(email, username, password, facebookAccessToken, new ApiServiceDelegate<StandardEndPoint>() {
            @Override
            public void success(StandardEndPoint object) {
                // Handles the login that follows a successful registration; the same delegate
                // serves whichever login method is chosen below.
                ApiServiceDelegate<CurrentUser> currentUserDelegate = new ApiServiceDelegate<CurrentUser>() {
                    @Override
                    public void success(CurrentUser user) {
                        if (user != null) {
                            // Stores the user with the typed password; Facebook users also get
                            // their access token stored.
                            SBUser.setCurrentUser(user, password);
                            if (facebookAccessToken != null) {
                                SBUser.setCurrentUserWhichIsFacebook(user, facebookAccessToken);
                                // Set profile
                                Uri output = FileUtils.getOutputMediaFileUri();
                                if (profilePicUrl != null) {
                                    File outFile;
                                    try {
                                        // The bitmap comes from the view showing the Facebook
                                        // picture and is compressed to JPEG at quality 100. An
                                        // exception or a false result from compress leaves outFile
                                        // null, which skips the upload but still finishes
                                        // registration.
                                        Bitmap bmp = profilePicView.getImageBitmap();
                                        outFile = new File(output.getPath());
                                        FileOutputStream fo = org.apache.commons.io.FileUtils.openOutputStream(outFile);
                                        if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fo)) {
                                            outFile = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        outFile = null;
                                    }
                                    if (outFile != null) {
                                        UserService.with().uploadProfilePic(outFile, new ApiServiceDelegate<ProfilePicUpdateEndPoint>() {
                                            @Override
                                            public void success(ProfilePicUpdateEndPoint object) {
                                                // Both returned picture URLs are saved only if a
                                                // current user is still set. Registration finishes
                                                // either way, and an upload error also finishes it.
                                                if (SBUser.currentUser() != null) {
                                                    SBUser.currentUser().setProfilePicUrl(object.profile_pic_url);
                                                    SBUser.currentUser().setProfilePicUrl200(object.profile_pic_200_url);
                                                    SBUser.currentUser().commitChanges();
                                                }
                                                dismissPdAndFinishRegisterProcess(pd);
                                            }

                                            @Override
                                            public void error(ZenneroError error) {
                                                // TODO: What to handle?
                                                dismissPdAndFinishRegisterProcess(pd);
                                            }
                                        });
                                    } else {
                                        // TODO: What to handle?
                                        dismissPdAndFinishRegisterProcess(pd);
                                    }
                                } else {
                                    dismissPdAndFinishRegisterProcess(pd);
                                }
                            } else {
                                dismissPdAndFinishRegisterProcess(pd);
                            }

                        } else {
                            // A success callback without a user is treated as a failure. The
                            // dialog closes, an alert built from status code -1011 is shown, and
                            // the user stays on this screen.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            ZenneroError err = new ZenneroError();
                            err.setStatusCode(-1011);
                            showAlertViewForMessage(RegisterLoginHelper.errorMessageFromLoginError(err));
                            Timber.e("user == null while receiving success callback");
                        }
                    }

                    @Override
                    public void error(ZenneroError error) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Errors without a throwable are shown with their own message. Errors with
                        // a throwable, or a null error, fall back to the message for status code
                        // -1011, and either way the error goes to the app-wide handler.
                        if (error != null && error.getThrowable() == null) {
                            showAlertViewForMessage(RegisterLoginHelper.errorMessageFromLoginError(error));
                        } else {
                            ZenneroError err = new ZenneroError();
                            err.setStatusCode(-1011);
                            showAlertViewForMessage(RegisterLoginHelper.errorMessageFromLoginError(err));
                        }
                        AppController.getInstance().handleError(error);
                    }
                };
                // Depends on whether facebook is being used or not to determine which api to call.
                if (facebookAccessToken != null) {
                    SBUser.with().loginWithFacebook(facebookAccessToken, currentUserDelegate);
                } else {
                    SBUser.with().loginWithEmailAndPassword(email, password, currentUserDelegate);
                }
            }

            @Override
            public void error(ZenneroError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Registration itself failed, so no login is attempted.
                processServerRegisterError(error);
            }
        });
    }

    /**
     * Dismisses the dialog and navigates away only while the dialog is still showing; if it is
     * already gone, nothing happens.
     */
    private void dismissPdAndFinishRegisterProcess(ProgressDialog pd) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            finishWholeRegisterProcess();
        }
    }

    private void finishWholeRegisterProcess() {
        // Opens the main screen with kUnAuthPreview set to false. FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing main activity, and the host activity is finished as well,
        // so Back does not return to sign-up.
        Intent intent = new Intent(AppController.getInstance(), MainActivity.class);
        intent.putExtra("kUnAuthPreview", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private void processServerRegisterError(ZenneroError error) {
        // Fall back to a generic message when no register error message can be derived.
        String errorMessage = RegisterLoginHelper.errorMessageFromRegisterError(error);
        if (errorMessage != null) {
            showAlertViewForMessage(errorMessage);
        } else {
            showAlertViewForMessage(getResources().getString(R.string.wrong_on_login));
        }
        // The error goes to the app-wide handler after the alert, whichever message was chosen.
        AppController.getInstance().handleError(error);
    }

    /**
     * Shows a titled alert whose OK button only dismisses it; it serves both local validation
     * errors and server errors.
     */
    private void showAlertViewForMessage(String errorMessage) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder
                .setTitle(getString(R.string.oops))
                .setMessage(errorMessage)
                .setNegativeButton(getString(R.string.ok), null);
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views so that late callbacks can detect the view is gone.
        ButterKnife.reset(this);
    }
}
