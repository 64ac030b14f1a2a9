/*
 * Runs the account-registration screen: the form slides in on a spring, and on submit the username
 * and email are lowercased and all three fields are validated. A valid form triggers a
 * registration request, then a login with the same email and password, then a jump to the main
 * activity. A back-key event from the bus, received only while the fragment is resumed, plays the
 * spring in reverse and swaps in the login screen once it comes to rest. validateInput fills three
 * error flags that the submit handler reads right after it.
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

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.ui.login.InputBox;
import com.zennero.Zennero.ui.login.SubmitButton;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailRegisterFragment extends BaseFragment {
	private LinearLayout layout;
	private SpringSystem ss;
	private Spring layoutSpring;
	private int offsetY;
	private InputBox usernameInputBox;
	private InputBox emailInputBox;
	private InputBox pwdInputBox;
	private SubmitButton submitButton;
	private boolean username_error;
	private boolean email_error;
	private boolean password_error;

	/**
	 * Lowercases username and email in the boxes before validating, because the username pattern
	 * only accepts lowercase letters; "John.Doe1" becomes "john.doe1" and passes. Only a username
	 * error opens a dialog; email and password errors just mark their boxes.
	 */
	private View.OnClickListener OnSubmit = new View.OnClickListener() {
		public void onClick(View v) {
			usernameInputBox.setText(usernameInputBox.getText().toLowerCase());
			emailInputBox.setText(emailInputBox.getText().toLowerCase());
			if (validateInput()) {
				doRegister();
			} else {
				if (username_error) {
					usernameInputBox.alert();
					AlertDialogUtils.show(
							getActivity(),
							"Username should contains only English character, numbers, . or _\nAnd you need start with an English character. Consecutive using . and _ is not allowed.");
				}
				if (email_error) {
					emailInputBox.alert();
				}
				if (password_error) {
					pwdInputBox.alert();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_emailreg, container,
				false);
		layout = (LinearLayout) rootView.findViewById(R.id.emailLoginLayout);
		// 300dp converted to pixels; this is how far the form and button start from their resting
		// places.
		offsetY = CommonUtils.DpToPx(getActivity(), 300);
		ss = SpringSystem.create();

		usernameInputBox = (InputBox) rootView.findViewById(R.id.usernameInput);
		emailInputBox = (InputBox) rootView.findViewById(R.id.emailInput);
		pwdInputBox = (InputBox) rootView.findViewById(R.id.passwordInput);
		submitButton = (SubmitButton) rootView.findViewById(R.id.submit);

		usernameInputBox.setIcon(R.drawable.login_username_form_icon);
		usernameInputBox.setHint("username");

		emailInputBox.setIcon(R.drawable.login_email_form_icon);
		emailInputBox.setHint("email");

		pwdInputBox.setIcon(R.drawable.login_password_form_icon);
		pwdInputBox.setHint("password");
		pwdInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		submitButton.setText("Create new account");
		submitButton.setOnClickListener(OnSubmit);

		initScene();
		return rootView;
	}

	/**
	 * The form starts offsetY above its place and the button offsetY below. Each spring update
	 * puts the form at the value and the button at its negation, so both close in and meet at 0.
	 * At a value of -150 the form sits 150px up and the button 150px down.
	 */
	private void initScene() {
		layout.setTranslationY(-offsetY);
		submitButton.setTranslationY(offsetY);
		layoutSpring = ss.createSpring();
		// Tension 220, friction 15; these set how fast the spring moves and how much it bounces
		// before settling.
		layoutSpring.setSpringConfig(new SpringConfig(220, 15));
		layoutSpring.setCurrentValue(-offsetY);
		layoutSpring.addListener(new SimpleSpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				double val = spring.getCurrentValue();
				layout.setTranslationY((float) val);
				submitButton.setTranslationY((float) -val);
			}

		});
		layoutSpring.setEndValue(0);
	}

	/**
	 * Clamping stops the spring at -offsetY without bouncing past it, so the at-rest callback
	 * fires once it reaches the off-screen position, and back() runs only after the form has left.
	 */
	private void exitScene() {
		layoutSpring.setOvershootClampingEnabled(true);
		layoutSpring.addListener(new SimpleSpringListener() {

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
		// Registering only between onResume and onPause means back-key events reach this fragment
		// only while it is visible.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onBackKey(BusProvider.OnBackKeyEvent e) {
		exitScene();
	}

	/**
	 * Replaces whatever fills the activity's content area with a new login fragment.
	 */
	private void back() {
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new LoginFragment()).commit();
	}

	private boolean validateInput() {
		// Resets all flags so results from an earlier submit don't linger. Every check runs, so
		// several fields can be marked at once.
		username_error = email_error = password_error = false;
		// A username needs at least 6 characters and must match the pattern; "ab_c1" is too short
		// even though it matches.
		if (usernameInputBox.getText().length() < 6
				|| !isValidUserName(usernameInputBox.getText())) {
			username_error = true;
		}
		if (!isValidEmail(emailInputBox.getText())) {
			email_error = true;
		}
		if (pwdInputBox.getText().length() < 6) {
			password_error = true;
		}
		if (username_error || email_error || password_error) {
			return false;
		}
		return true;
	}

	private boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * The name starts with a lowercase letter. Each . or _ must be followed by at least one letter
	 * or digit, so "ab..cd" and "abc_" fail and "john_doe.1" matches. Uppercase never matches,
	 * which is why the submit handler lowercases first.
	 */
	private boolean isValidUserName(String username) {
		Pattern pattern = Pattern
				.compile("^[a-z][a-z0-9]*([\\._][a-z0-9]+)*$");
		Matcher matcher = pattern.matcher(username);
		return matcher.matches();
	}

	private void doRegister() {
		// The progress dialog stays up until one of the callbacks below dismisses it.
		final ProgressDialog pd = AlertDialogUtils.showProgress(getActivity(),
				getResources().getString(R.string.updating),
				getResources().getString(R.string.logging_in_text), true, false);
		BaseApplication
				.getInstance()
				.getUserManager()
				.register(usernameInputBox.getText(), emailInputBox.getText(),
						pwdInputBox.getText(),
						new CurrentUserModel.RegisterListener() {

							@Override
							public void onSuccess(int userId) {
								// After registering, the account is logged in with the email and
								// password, not the username.
								BaseApplication
										.getInstance()
										.getUserManager()
										.login(emailInputBox.getText(),
												pwdInputBox.getText(),
												new CurrentUserModel.LoginListener() {

													@Override
													public void onSuccessLogin(
															CurrentUser user) {
														pd.dismiss();
														Intent intent = new Intent(
																getActivity(),
																MainActivity.class);
														startActivity(intent);
														// Finishing the host activity keeps back from
														// returning to the registration form.
														getActivity().finish();
													}

													@Override
													public void onFailLogin(
															int statusCode,
															String errorName,
															String errorMessage) {
														// Builds "#(code) name : message", falling back to
														// placeholders for a null or empty name or message;
														// code 401 with a null name and message "bad" gives
														// "#(401) Unknown error : bad".
														String err = "#("
																+ statusCode
																+ ") "
																+ (errorName == null
																		|| errorName
																				.isEmpty() ? "Unknown error"
																		: errorName)
																+ " : "
																+ (errorMessage == null
																		|| errorMessage
																				.isEmpty() ? "Unknown message"
																		: errorMessage);
														pd.dismiss();
														AlertDialogUtils.show(
																getActivity(),
																err);
													}
												});
							}

							@Override
							public void onFailure(int statusCode,
									String errorName, String errorMessage) {
								// Same message format as the login failure, used when registration
								// itself fails.
								String err = "#("
										+ statusCode
										+ ") "
										+ (errorName == null
												|| errorName.isEmpty() ? "Unknown error"
												: errorName)
										+ " : "
										+ (errorMessage == null
												|| errorMessage.isEmpty() ? "Unknown message"
												: errorMessage);
								pd.dismiss();
								AlertDialogUtils.show(getActivity(), err);
							}
						});
	}
}
