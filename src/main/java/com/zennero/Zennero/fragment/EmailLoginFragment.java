/*
 * Shows an email and password login form that slides in with a rebound spring and, on a back-key
 * event from the Otto bus, slides out before swapping in LoginFragment. Bus registration runs from
 * onResume to onPause, so back events are handled only while the fragment is resumed. On submit,
 * the inputs are checked locally, a progress dialog is shown, and the user manager is asked to log
 * in. Success opens MainActivity and finishes the current activity, while failure picks an error
 * display by status code.
 */
package com.zennero.Zennero.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.ui.login.InputBox;
import com.zennero.Zennero.ui.login.SubmitButton;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class EmailLoginFragment extends BaseFragment {
    private LinearLayout layout;
    private SpringSystem ss;
    private Spring layoutSpring;
    private int offsetY;

    private InputBox emailInputBox;
    private InputBox pwdInputBox;
    private SubmitButton submitButton;

    //Ui ref
    private TextView forgetPasswordLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_emaillogin, container, false);
        layout = (LinearLayout) rootView.findViewById(R.id.emailLoginLayout);
        // 300dp is the slide distance used both for entering and for leaving.
        offsetY = CommonUtils.DpToPx(getActivity(), 300);
        ss = SpringSystem.create();

        emailInputBox   = (InputBox) rootView.findViewById(R.id.emailInput);
        pwdInputBox     = (InputBox) rootView.findViewById(R.id.passwordInput);
        submitButton    = (SubmitButton) rootView.findViewById(R.id.submit);
        forgetPasswordLabel = (TextView) rootView.findViewById(R.id.forgetPasswordButton);
        forgetPasswordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPasswordDialogFragment dialog = new ForgetPasswordDialogFragment();
                // Uses the activity's framework FragmentManager and prefills the dialog with
                // whatever email text is typed so far.
                dialog.show(getActivity().getFragmentManager(), "forgetPasswordDialog");
                dialog.setSupposeEmail(emailInputBox.getText());
            }
        });

        emailInputBox.setIcon(R.drawable.login_email_form_icon);
        emailInputBox.setHint(getResources().getString(R.string.email_input_hint));
        emailInputBox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        pwdInputBox.setIcon(R.drawable.login_password_form_icon);
        pwdInputBox.setHint(getResources().getString(R.string.password_input_hint));
        pwdInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        submitButton.setText(getResources().getString(R.string.email_login_button_text));
        submitButton.setOnClickListener(onLoginButonClick);

        initScene();
        return rootView;
    }

    private void initScene(){


        // The views are offset before the spring starts, so the first frame already shows them off
        // screen instead of jumping.
        layout.setTranslationY(-offsetY);
        submitButton.setTranslationY(offsetY);

        layoutSpring = ss.createSpring();
        // Tension 220 and friction 15 set how fast and how springy the slide is.
        layoutSpring.setSpringConfig(new SpringConfig(220, 15));
        layoutSpring.setCurrentValue(-offsetY);

        // One spring value drives all three views; the form moves by val while the button and
        // label move by -val. At val = -offsetY the form sits offsetY above its place and the
        // others sit offsetY below, and all meet their layout positions at 0.
        layoutSpring.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                double val = spring.getCurrentValue();
                layout.setTranslationY((float) val);
                submitButton.setTranslationY((float) -val);
                forgetPasswordLabel.setTranslationY((float)-val);
            }
        });

        // Setting the end value to 0 starts the entry animation from -offsetY.
        layoutSpring.setEndValue(0);


    }

    private void exitScene(){
        // Clamping stops the spring at -offsetY without bouncing back, so it comes to rest and the
        // swap to LoginFragment is not delayed.
        layoutSpring.setOvershootClampingEnabled(true);
        layoutSpring.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringAtRest(Spring spring) {
                back();
            }
        });
        layoutSpring.setEndValue(-offsetY);
    }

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

    @Subscribe
    public void onBackKey(BusProvider.OnBackKeyEvent event){
        exitScene();
    }

    private void back(){
        // Replaces the whole content area with a new LoginFragment without adding this screen to
        // the back stack.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content, new LoginFragment()).commit();
    }

    private View.OnClickListener onLoginButonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The && stops after a failed email check, and both kinds of bad input get the same
            // message.
            if(passEmailInputCheck() && passPasswordInputCheck()){
                final ProgressDialog pd = AlertDialogUtils.showProgress(getActivity(),
                        getResources().getString(R.string.login),
                        getResources().getString(R.string.logging_in_text), true, false);

                app.getUserManager().login(emailInputBox.getText(), pwdInputBox.getText(), new CurrentUserModel.LoginListener() {
                    @Override
                    public void onSuccessLogin(CurrentUser currentUser) {
                        // finish removes the login activity, so pressing back in MainActivity does
                        // not return here.
                        pd.dismiss();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailLogin(int statusCode, String title, String body) {
                        pd.dismiss();
                        // Null or empty texts are replaced only so the log line below always has
                        // readable values.
                        title = title == null || title.isEmpty() ? "Unknown Error" : title;
                        body = body == null || body.isEmpty() ? "Unknown message" : body;

                        // Inside this anonymous listener, this.getClass() logs the listener class
                        // rather than the fragment.
                        Slog.e(this.getClass(), "Failed Login:", title, "message:", body);
                        // -16384 shows a network error crouton for 5000 ms, -2 shows nothing, and
                        // any other code shows the credential error dialog.
                        switch (statusCode)
                        {
                            case -16384:
                                Crouton.makeText(getActivity(),
                                        getString(R.string.network_error),
                                        Style.ALERT)
                                        .setConfiguration(new Configuration.Builder()
                                                .setDuration(5000)
                                                .build())
                                        .show();
                                break;
                            case -2:
                                break;
                            default:
                                AlertDialogUtils.show(getActivity(),
                                        getResources().getString(R.string.email_login_credential_error));
                                break;
                        }
                    }
                });
            } else {
                AlertDialogUtils.show(getActivity(),
                        getResources().getString(R.string.incorrect_email_or_password));
            }
        }
    };

    private boolean passEmailInputCheck(){
        return CommonUtils.isValidEmail(emailInputBox.getText());
    }
    private boolean passPasswordInputCheck(){
        // A null or empty password fails, but a password made only of spaces passes.
        return pwdInputBox.getText() != null && !pwdInputBox.getText().isEmpty();
    }
}
