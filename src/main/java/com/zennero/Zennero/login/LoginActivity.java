/*
 * Welcome screen that runs a looping crossfade slideshow behind two entry points: email sign-in,
 * which opens SignupSigninActivity, and Facebook sign-in. The Facebook path gets an access token
 * through SimpleFacebook, either straight from an existing session or via login() and the onLogin
 * callback. loginWithAccessToken then trades that token with the backend. A successful reply
 * stores the user and replaces this screen with MainActivity. Every failure goes through
 * handleLoginError, which chooses between the Facebook registration page, an alert and
 * AppController's generic handler.
 */
package com.zennero.Zennero.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.helper.RegisterLoginHelper;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements OnLoginListener {

    /**
     * Facebook client, set in onResume and on each Facebook button press; onActivityResult and
     * onLogin use it to finish the login.
     */
    private SimpleFacebook mSimpleFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        Timber.tag(getClass().getSimpleName());

        final ImageView backgroundImageView_bottom = (ImageView) findViewById(R.id.backgroundImageView_1);
        final ImageView backgroundImageView_top = (ImageView) findViewById(R.id.backgroundImageView_2);

        // Five slide drawables; animate() wraps its index with % 5, so this array's length and
        // that modulus must change together.
        final int[] slides = new int[] {R.drawable.slide_0, R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3, R.drawable.slide_4};
        backgroundImageView_bottom.setImageResource(slides[0]);
        // Starts the cycle with slide_1 fading in on the top view over slide_0 on the bottom.
        animate(backgroundImageView_bottom, backgroundImageView_top, slides, 1, true);
    }

    /**
     * Runs one step of the slideshow and schedules the next from onAnimationEnd, so the loop keeps
     * going as long as animations complete. With toggleOn, the top view gets images[imageIndex]
     * and fades in. Without it, the bottom view gets the image and the top view is set invisible
     * with a fade-out animation. Trace from onCreate: index 1 on (slide_1 on top), index 2 off
     * (slide_2 on bottom), 3 on, 4 off, 0 on, and around again.
     */
    private void animate(final ImageView imageViewBottom, final ImageView imageViewTop, final int[] images, final int imageIndex, final boolean toggleOn) {
        int fadeInDuration = 1000;// Configure time values here
        int timeBetween = 3000;
        int fadeOutDuration = 1000;

        final AnimationSet animationSet = new AnimationSet(false);


        animationSet.setRepeatCount(1);
        Animation fadeIn;
        if (toggleOn) {

            imageViewTop.setImageResource(images[imageIndex]);
            imageViewTop.setVisibility(View.VISIBLE);

            fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            // Waits 3000 ms, then fades over 1000 ms, so each slide shows for about three seconds
            // before the next starts to appear.
            fadeIn.setStartOffset(timeBetween);
            fadeIn.setDuration(fadeInDuration);

            animationSet.addAnimation(fadeIn);

        } else {

            imageViewBottom.setImageResource(images[imageIndex]);
            imageViewTop.setVisibility(View.INVISIBLE);

            fadeIn = new AlphaAnimation(1, 0);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            // The fade-out waits 4000 ms and then runs for 1000 ms.
            fadeIn.setStartOffset(4000);
            fadeIn.setDuration(fadeOutDuration);

            animationSet.addAnimation(fadeIn);

        }

        imageViewTop.setAnimation(animationSet);

        // Flipped for the next step, so steps alternate between fading the top view in and out.
        final Boolean newToggleOn = !toggleOn;
        final int newImageIndex = imageIndex;
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next index wraps by five: from 4 it goes to 0.
                animate(imageViewBottom, imageViewTop, images, (newImageIndex + 1) % 5, newToggleOn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @OnClick(R.id.loginButton)
    public void loginButtonClick(final View v) {
        GoogleAnalyzer.createEvent("Signup/Signin", "Press Signin With Email Button");

        // Opens SignupSigninActivity with initial tab position 1.
        SignupSigninActivity.startMeWithInitialTabPosition(this, 1);
    }

    @OnClick(R.id.fbloginButton)
    public void fbLoginButtonClick(final View v) {
        // Fetched again on each press so the instance is bound to this activity before login() or
        // the session is used.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        GoogleAnalyzer.createEvent("Signup/Signin", "Press Facebook Button");
        if (null != mSimpleFacebook) {
            // Three cases. If not logged in, Facebook login starts. If logged in with a session,
            // its token is used at once. If logged in with no session, login starts again.
            if (mSimpleFacebook.isLogin() == false) {
                // DELEGATES: [when returned the call will be in onLogin() of LoginListener]
                mSimpleFacebook.login(this);
            } else if (mSimpleFacebook.getSession() != null) {
                String accessToken = mSimpleFacebook.getSession().getAccessToken();
                loginWithAccessToken(accessToken);
            } else {
                mSimpleFacebook.login(this);
            }
        }
    }

    /**
     * Shows a progress dialog and sends the Facebook token to the backend. Both callbacks dismiss
     * the dialog before acting on the result.
     */
    private void loginWithAccessToken(final String accessToken) {
        final ProgressDialog pd = AlertDialogUtils.showProgress(this,
                null,
                getResources().getString(R.string.loading),
                true,
                false);

        SBUser.with().loginWithFacebook(accessToken, new ApiServiceDelegate<CurrentUser>() {
            @Override
            public void success(CurrentUser user) {
                if ((null != pd) && (pd.isShowing())) {
                    pd.dismiss();
                }

                if (null != user) {
                    // Stores the user with the Facebook token as the current session before
                    // MainActivity starts.
                    SBUser.setCurrentUserWhichIsFacebook(user, accessToken);

                    // Opening Main Activity
                    Intent intent = new Intent(AppController.getInstance(), MainActivity.class);
                    intent.putExtra("kUnAuthPreview", false);
                    // finish() removes this welcome screen from the back stack, so Back from
                    // MainActivity does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Timber.e("user == null while receiving success callback");
                    // A success without a user is treated as a database login error (-1011), which
                    // handleLoginError turns into the wrong_on_login alert.
                    ZenneroError e = new ZenneroError();
                    e.setStatusCode(RegisterLoginHelper.LOGIN_ERROR_DATABASE);
                    handleLoginError(e);
                }
            }

            @Override
            public void error(ZenneroError error) {
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
                handleLoginError(error);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the client refers to the current activity.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to SimpleFacebook before the superclass, so a pending Facebook login
        // can complete and reach onLogin.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLogin() {
        if (null == mSimpleFacebook) {
            mSimpleFacebook = SimpleFacebook.getInstance(this);
        }
        if (null != mSimpleFacebook.getSession()) {
            String accessToken = mSimpleFacebook.getSession().getAccessToken();
            loginWithAccessToken(accessToken);
        }
    }

    /**
     * These OnLoginListener callbacks are empty: a declined permission, an exception or a failure
     * during Facebook login leaves the screen unchanged with no message.
     */
    @Override
    public void onNotAcceptingPermissions(Permission.Type type) {

    }

    @Override
    public void onThinking() {

    }

    @Override
    public void onException(Throwable throwable) {

    }

    @Override
    public void onFail(String s) {

    }

    /**
     * The -1015 unlinked-Facebook case must be tested first, because errorMessageFromLoginError
     * would otherwise map it to a credential alert. A null message means the error was null or
     * carried a throwable, so it goes to AppController's general handler instead.
     */
    private void handleLoginError(ZenneroError error) {
        if (RegisterLoginHelper.needToOpenSignupSigninActivity(error)) {
            startRegisterPageForFacebook();
        } else {
            String errorMessage = RegisterLoginHelper.errorMessageFromLoginError(error);
            if (null == errorMessage) {
                AppController.getInstance().handleError(error);
            } else {
                showAlertViewForMessage(errorMessage);
            }
        }
    }

    private void startRegisterPageForFacebook() {
        SignupSigninActivity.startMeForFacebookUser(this);
    }


    private void showAlertViewForMessage(final String errorMessage) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.oops))
                .setMessage(errorMessage)
                .setNegativeButton(getString(R.string.ok), null);

        final AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    protected String getScreenName() {
        return "Welcome";
    }
}
