/*
 * Completes sign-up for a user who arrives with a Facebook session. It pre-fills a username and
 * email from the Graph API and animates the form into place over a looping background video. On
 * submit it validates the fields locally, then registers with the username, email, a random UUID
 * password and the session's access token. A successful register is followed at once by a token
 * login; after that the UUID is stored, the Facebook profile picture is fetched and uploaded in
 * the background, and MainActivity is opened. The profilePicUri field is shared by the Graph
 * callback, the spring animation and the upload task, and stays null until the Graph user arrives.
 */
package com.zennero.Zennero.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.ui.ProfilePicView;
import com.zennero.Zennero.ui.login.InputBox;
import com.zennero.Zennero.ui.login.SubmitButton;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.FacebookManager;
import com.zennero.Zennero.util.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookRegisterActivity extends BaseActivity {

    /*
    * layout and offset parameter used for layout animation settings
    */
    private LinearLayout layout;
    /**
     * Distance in pixels that the form and submit button start away from their resting place, set
     * in onCreate from 300dp; on a screen with density 2.0 it is 600px.
     */
    private int offsetY;
    /**
     * Spring system that drives the entry animation built in initScene.
     */
    private SpringSystem ss;

    /*
    * form elements
    */
    private InputBox usernameInputBox;
    private InputBox emailInputBox;
    private SubmitButton submitButton;
    private ProfilePicView profilepic;

    // check error
    private boolean username_too_short_error;
    /**
     * These three flags are set by validateInput and read by the submit listener right after it,
     * to choose which fields to highlight and which messages to show.
     */
    private boolean username_format_error;
    private boolean email_format_error;
    // end of check error

    // facebook session parameter
    private Session session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
        *   setting up UI layout
        */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android rejects window feature requests once content has been added.
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fragment_facebookreg);

        layout = (LinearLayout) findViewById(R.id.emailLoginLayout);
        offsetY = CommonUtils.DpToPx(this,300); // transform to PX

        ss = SpringSystem.create();

        usernameInputBox = (InputBox)findViewById(R.id.usernameInput);
        emailInputBox = (InputBox)findViewById(R.id.emailInput);
        submitButton = (SubmitButton)findViewById(R.id.submit);
        profilepic= (ProfilePicView)findViewById(R.id.profile_pic);

        usernameInputBox.setIcon(R.drawable.login_username_form_icon);
        usernameInputBox.setHint(getString(R.string.username_input_hint));
        emailInputBox.setIcon(R.drawable.login_email_form_icon);
        emailInputBox.setHint(getString(R.string.email_input_hint));

        submitButton.setText(getString(R.string.confirm));
        submitButton.setOnClickListener(OnSubmit);

        // Starts the slide-in animation; its rest callback reads profilePicUri, which is still
        // null if the Graph request below has not answered by then.
        initScene();

        // get the facebook session from the intent
        session = (Session)this.getIntent().getExtras().getSerializable("session");

        // The launching activity must put the session in the intent as a Serializable "session"
        // extra, otherwise onCreate fails. Two callbacks come back from this request: the email
        // string goes straight into the email box, and the Graph user supplies the default
        // username and the picture URI.
        FacebookManager.getFacebookEmail(session, new FacebookManager.Callback(){
            @Override
            public void onResponse(String e) {
                emailInputBox.setText(e);
            }

            @Override
            public void onResponse(GraphUser baseUser) {
                super.onResponse(baseUser);
                try {
                    // The default username is the first and last name lowercased and joined by an
                    // underscore, so Jane and Doe give jane_doe; if a name is null the call
                    // throws, the field is cleared, and the URI on the next line is never set.
                    usernameInputBox.setText(baseUser.getFirstName().toLowerCase()+"_"+baseUser.getLastName().toLowerCase());
                    profilePicUri = "https://graph.facebook.com/"+baseUser.getId()+"/picture?width=600&height=600";
                } catch (Exception exception) {
                    Slog.exception(exception);
                    usernameInputBox.setText("");
                }
            }
        });

        // prepare the video player
        VideoView  videoView = (VideoView) findViewById(R.id.videoview);
        // Plays the bundled welcome video through an android.resource URI built from the package
        // name and the raw resource id.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.welcome_video);
        videoView.setVideoURI(video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the player is prepared, so the background video restarts at
                // its end instead of stopping.
                mp.setLooping(true);
                mp.start();
            }
        });
    }

    // onResume and OnPause are used to start listening the broadcast of custom events
    // Remember to always unregister after registration to save resources
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    private void initScene() {
        // Both views start offsetY away, the form above and the button below, which matches the
        // spring's starting value of -offsetY so nothing jumps when the spring takes over.
        layout.setTranslationY(-offsetY);
        submitButton.setTranslationY(offsetY);

        Spring layoutSpring = ss.createSpring();
        // Tension 220 and friction 15 set how fast and how springy the slide is.
        layoutSpring.setSpringConfig(new SpringConfig(220.0f, 15.0f));
        layoutSpring.setCurrentValue(-offsetY);
        layoutSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                double val = spring.getCurrentValue();
                layout.setTranslationY((float) val);
                // The button takes the negated value so it mirrors the form: at -600 the form sits
                // 600px up and the button 600px down, and both reach 0 together.
                submitButton.setTranslationY((float) -val);

            }

            @Override
            public void onSpringAtRest(Spring spring) {
                try {
                    // Loads the Facebook picture once the animation settles; if profilePicUri is
                    // still null or loading throws, the exception is ignored.
                    profilepic.setProfilePic(profilePicUri,0,true);
                }catch (Exception e){}
            }

        });

        // Setting the end value to 0 starts the animation toward the resting layout.
        layoutSpring.setEndValue(0);
    }

    private View.OnClickListener OnSubmit = new View.OnClickListener() {

        // Only a fully valid form reaches the server; otherwise each flag set by validateInput
        // shows its own dialog, so a short username together with a bad email shows two.
        @Override
        public void onClick(View arg0) {

            // validate the form and highlight the error
            if(validateInput())
                doRegister();
            else{
                // username
                if(username_too_short_error){
                    usernameInputBox.alert();
                    AlertDialogUtils.show(FacebookRegisterActivity.this, getString(R.string.register_username_less_than_6_char));
                }

                if(username_format_error){
                    usernameInputBox.alert();
                    AlertDialogUtils.show(FacebookRegisterActivity.this, getString(R.string.register_username_invalid_format));
                }

                // email
                if(email_format_error){
                    emailInputBox.alert();
                    AlertDialogUtils.show(FacebookRegisterActivity.this, getString(R.string.register_email_invalid_format));
                }

            }

        }
    };

    /**
     * Returns true only when every check passes and records each failure in a flag for OnSubmit.
     * The flags are cleared first so that an error fixed since the last press is not reported
     * again. Length is checked before format, so a username sets at most one of its two flags:
     * "abc" is too short, while "Jane_doe" is long enough but fails the format. The email is
     * checked on its own.
     */
    private boolean validateInput(){
        // initialize all error to false
        username_too_short_error = false;
        username_format_error = false;
        email_format_error = false;

        boolean result = true;

        // check username
        if(usernameInputBox.getText().length() < 6) {
            result = false;
            username_too_short_error = true;
        } else if(!isValidUserName(usernameInputBox.getText())){
            result = false;
            username_format_error = true;
        }

        // check email
        if(!CommonUtils.isValidEmail(emailInputBox.getText())) {
            result = false;
            email_format_error = true;
        }

        return result;
    }

    /**
     * Requires a lowercase letter first, then lowercase letters or digits, then any number of
     * groups made of one separator character from the bracket followed by at least one letter or
     * digit: jane_doe and jane.doe2 match, while 2jane, jane_ and jane__doe do not.
     */
    private boolean isValidUserName(String username) {

        Pattern pattern;
        Matcher matcher;
        final String USERNAME_PATTERN = "^[a-z][a-z0-9]*([\\\\._][a-z0-9]+)*$";

        pattern = Pattern.compile(USERNAME_PATTERN);
        matcher = pattern.matcher(username);
        return matcher.matches();
    }

    // Start register
    private void doRegister(){
        // generate a random password for this account
        final String uuid = UUID.randomUUID().toString();

        // show spinner to indicate the app is loading
        final ProgressDialog pd = AlertDialogUtils.showProgress(FacebookRegisterActivity.this,
                getResources().getString(R.string.updating),
                getResources().getString(R.string.please_wait), true, false);

        // The UUID generated above becomes this account's password, since the user never typed
        // one, and registration also sends the Facebook access token. On success the same token is
        // used to log in straight away, and the UUID is stored with updateUserPassword only after
        // that login succeeds.
        BaseApplication.getInstance().getUserManager().register(usernameInputBox.getText(), emailInputBox.getText(), uuid, session.getAccessToken(), new CurrentUserModel.RegisterListener() {
            @Override
            public void onSuccess(int userId) {
                // register success, start login directly
                BaseApplication.getInstance().getUserManager().login(session.getAccessToken(), new CurrentUserModel.LoginListener() {
                    @Override
                    public void onSuccessLogin(CurrentUser user) {


                        // store the generated password
                        BaseApplication.getInstance().getUserManager().updateUserPassword(uuid);

                        // upload profile picture
                        uploadProfilePicInBackground();

                        // The progress dialog is dismissed on every outcome: here, in onFailLogin
                        // and in onFailure.
                        pd.dismiss();

                        // enter the main page
                        Intent intent = new Intent(FacebookRegisterActivity.this, MainActivity.class);
                        FacebookRegisterActivity.this.startActivity(intent);

                        // broadcast login event
                        BusProvider.getInstance().post(new BusProvider.OnLoginEvent());

                        // Finishing takes the registration screen off the back stack, so Back from
                        // MainActivity does not return here.
                        FacebookRegisterActivity.this.finish();
                    }

                    @Override
                    public void onFailLogin(int statusCode, String error, String errorMessage) {
                        final String DEFAULT_ERROR = "Unknown error";
                        final String DEFAULT_MESSAGE = "Unknown message";

                        if (error == null || error.isEmpty()) error = DEFAULT_ERROR;
                        if (errorMessage == null || errorMessage.isEmpty()) errorMessage = DEFAULT_MESSAGE;

                        // Builds the text shown in the dialog; for example, status 401 with a null
                        // error and an empty message gives "#(401) Unknown error : Unknown
                        // message".
                        String loginError = "#(" + statusCode + ") " + error + " : " + errorMessage;

                        pd.dismiss();
                        AlertDialogUtils.show(FacebookRegisterActivity.this, loginError);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String error, String errorMessage) {

                String registerError = "";
                // Maps the server's status codes to localized messages; any code not listed, such
                // as 0 or -1001, falls through to the network-issue text.
                switch(statusCode){
                    case -1004:
                        registerError = getString(R.string.register_username_less_than_6_char);
                        break;
                    case -1005:
                        registerError = getString(R.string.register_username_invalid_format);
                        break;
                    case -1008:
                        registerError = getString(R.string.register_username_in_used);
                        break;
                    case -1007:
                        registerError = getString(R.string.register_email_in_used);
                        break;
                    case -1006:
                        registerError = getString(R.string.register_password_less_than_6_char);
                        break;
                    case -1009:
                        registerError = getString(R.string.register_email_invalid_format);
                        break;
                    case -1002:
                        registerError = getString(R.string.register_facebook_account_in_used);
                        break;
                    case -1003:
                        registerError = getString(R.string.register_facebook_issue);
                        break;
                    default:
                        registerError = getString(R.string.register_network_issue);
                        break;
                }

                final String DEFAULT_ERROR = "Unknown error";
                final String DEFAULT_MESSAGE = "Unknown message";

                if (error == null || error.isEmpty()) error = DEFAULT_ERROR;
                if (errorMessage == null || errorMessage.isEmpty()) errorMessage = DEFAULT_MESSAGE;

                if(registerError == null){
                    registerError = getString(R.string.register_network_issue);
                    Slog.e(getClass(), "#(" + statusCode + ") " + error + " : " + errorMessage);
                }

                pd.dismiss();

                AlertDialogUtils.show(FacebookRegisterActivity.this, registerError);
            }

        });

    }

    @Deprecated
    private void linkUpWithFacebookInBackground() {
        // Runs only when there is an active Facebook session that is open, and both outcomes are
        // only logged.
        if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
            BaseApplication.getInstance().getUserManager().linkUpFacebook(Session.getActiveSession().getAccessToken(), true, new CurrentUserModel.UpdateDetailListener() {
                @Override
                public void onSuccess() {
                    Slog.i(FacebookRegisterActivity.class, "success link up with facebook");
                }

                @Override
                public void onFailure(int statusCode, String error, String errorMessage) {
                    Slog.i(FacebookRegisterActivity.class, "fail link up with facebook", statusCode, error, errorMessage);
                }
            });
        }
    }

    private String profilePicUri;
    private void uploadProfilePicInBackground() {
        // Does nothing until the Graph user has supplied a picture URI.
        if(profilePicUri != null){
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public Bitmap bitmap;
                public Uri tempUri;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Picasso's get() downloads synchronously, which is why this work runs in
                        // doInBackground, off the main thread.
                        bitmap = Picasso.with(getApplicationContext()).load(profilePicUri).get();

                        // The picture is written as a JPEG at quality 100 into a file from
                        // FileUtils; tempUri stays null if the download throws before this line or
                        // if no file URI is available.
                        tempUri = FileUtils.getOutputMediaFileUri();
                        if(tempUri != null){
                            OutputStream outputStream = new FileOutputStream(new File(tempUri.getPath()));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                    } catch (Exception e) {
                        Slog.exception(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after the download; the upload starts only when a
                    // file URI was obtained, and its result is only logged.
                    if(tempUri != null) {
                        BaseApplication.getInstance().getUserManager().uploadProfilePic(tempUri, new CurrentUserModel.UpdateDetailListener() {
                            @Override
                            public void onSuccess() {
                                Slog.i(getClass(), "upload profile pic in background", "success");
                            }

                            @Override
                            public void onFailure(int statusCode, String error, String errorMessage) {
                                Slog.i(getClass(), "upload profile pic in background", "fail", statusCode, error, errorMessage);
                            }
                        });
                    }
                }
            };
            task.execute();
        }
    }
}
