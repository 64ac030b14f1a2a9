/*
 * Runs the login screen. It offers Facebook login through FacebookActivity or the Facebook
 * LoginButton, and an email path that slides the panel away and swaps in EmailLoginFragment. A
 * Facebook session's token is sent to the user manager; success opens MainActivity, and failure
 * opens FacebookRegisterActivity with the session. UiLifecycleHelper receives every lifecycle call
 * and activity result. The fragment is on the Otto bus only between onResume and onPause, where a
 * back-key event finishes the activity. Scene changes drive one Rebound spring whose value moves
 * the login layout down and the logo up by the same amount.
 */
package com.zennero.Zennero.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.widget.LoginButton;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.BaseFragment;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.FacebookActivity;
import com.zennero.Zennero.activity.FacebookRegisterActivity;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.login.SignupSigninActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.ui.login.FacebookLoginButton;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.FacebookManager;
import com.squareup.otto.Subscribe;

public class LoginFragment extends BaseFragment{
	
	private final BaseApplication app = BaseApplication.getInstance();
	private UiLifecycleHelper uiHelper;
	private LoginButton fblogin;
	
	/**
	 * Request code that onActivityResult matches to recognise the return from FacebookActivity.
	 */
	private final int FB_LOGIN_REQUEST = 999;
	
	private LinearLayout loginLayout;
	private ImageView welcomeLogo;
	private Spring layoutSpring;
	/**
	 * 300 dp converted to pixels; the panel starts this far below its rest position and returns
	 * there when leaving.
	 */
	private int offsetY;
	private int currentScene;
	
	private LinearLayout scene1Layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The callback field is initialized before onCreate runs, so the helper gets a non-null
		 // status callback.
		 uiHelper = new UiLifecycleHelper(getActivity(), callback);
		 uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		
		fblogin = (LoginButton) rootView.findViewById(R.id.fbButton);
		fblogin.setFragment(this);
		fblogin.setPublishPermissions("publish_actions","email");
		
		FacebookLoginButton fbLoginButton = (FacebookLoginButton) rootView.findViewById(R.id.fbLoginButton);
		fbLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), FacebookActivity.class);
				// The outcome arrives in onActivityResult, which handles it only for
				// FB_LOGIN_REQUEST.
				startActivityForResult(i, FB_LOGIN_REQUEST);
			}
		});
		
		TextView emailLogin = (TextView) rootView.findViewById(R.id.loginButton);
		emailLogin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				toScene(3);
			}
			
		});
		
		
		// Must run before toScene(0), because scene0 uses the views and the spring that this
		// method sets up.
		initAnimator(rootView);
		
		toScene(0);
		
		return rootView;
	}
	
	private void onFBLogin(final Session session){
		// The progress dialog is shown before the session is checked, and every path below
		// dismisses it.
		final ProgressDialog pd = AlertDialogUtils.showProgress(getActivity(),
				getResources().getString(R.string.loading),
				getResources().getString(R.string.logging_in_text),
				true, false);
		if(session.isOpened()){
			//verify the facebook session with the server using its token
			app.getUserManager().login(session.getAccessToken(), new CurrentUserModel.LoginListener() {
				
				@Override
				public void onSuccessLogin(CurrentUser currentUser) {
					if(pd != null && pd.isShowing()){
						pd.dismiss();
					}
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					// Finishing the host activity keeps back navigation from returning to the
					// login screen.
					getActivity().finish();
				}
				
				@Override
				public void onFailLogin(int code, String title, String message) {
					//facebook register
					Slog.e(getClass(), title, message);
					if(pd != null && pd.isShowing()){
						try{
							pd.dismiss();
						}catch(Exception ex){
							
						}
					}
					// Missing parts are replaced with placeholders; for example, code 401 with a
					// null title and message "x" gives "#(401) Unknown error : x".
					final String reason = "#(" + code + ") " + (title == null || title.isEmpty() ? "Unknown error" : title) + " : " + (message == null || message.isEmpty() ? "Unknown message" : message); 
					Slog.i(getClass(), "failed to login with facebook, reason = ", reason);
					
					Intent intent = new Intent(getActivity(), FacebookRegisterActivity.class);
					intent.putExtra("session", session);
					startActivity(intent);
				}

			});
		}else{
			Slog.e(getClass(), "Facebook Session not authenticated");
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
		}
	}
	
	/**
	 * Fetches the Facebook user for the session; a user opens SignupSigninActivity and closes this
	 * activity, while a null user shows an error dialog.
	 */
	private void proceedToRegister(Session session){
		FacebookManager.getGraphUser(session, new FacebookManager.FBUserCallback() {
			
			@Override
			public void onResponse(GraphUser graphUser) {
				if(graphUser != null){
					Intent intent = new Intent(getActivity(), SignupSigninActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else{
					//an error occurred
					AlertDialogUtils.show(getActivity(), "Facebook Connection Error");
				}
			}

		});
	}
	
	
	/**
	 * The body is empty, so session changes reported through UiLifecycleHelper cause no action in
	 * this fragment.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
			};
			
	/**
	 * An opened session starts the server login through onFBLogin; a closed one is only logged.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception){
		if(state.isOpened()){
			Slog.i(getClass(),"FB Success Logged in...");
			onFBLogin(session);
		}else if (state.isClosed()){
			Slog.i(getClass(), "FB Logged out...");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from FacebookActivity triggers the login; every result is still
		// passed to the superclass and to uiHelper.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == FB_LOGIN_REQUEST){
				onFBLogin(Session.getActiveSession());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Pairs with the registration in onResume, so back-key events are handled only while the
		// fragment is resumed.
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	  
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Closes any open active Facebook session and clears its token; with no open session it only
	 * logs.
	 */
	private void invalidSession(){
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			Slog.i(getClass(), "Detected Device has already been logged in with Facebook, should log it out");
			session.closeAndClearTokenInformation();
			if(session.isClosed()){
				Slog.i(getClass(), "Device has logged out the Facebook session");
			}
		}else{
			Slog.i(getClass(), "No Facebook Active Session Detected");
		}
	}
	
	private void toScene(int sceneId){
		// Ids other than 0 to 3 are ignored.
		switch(sceneId){
		case 0:
			scene0();
			break;
		case 1:
			scene1();
			break;
		case 2:
			scene2();
			break;
		case 3:
			scene3();
			break;
		}
	}
	
	
	private void initAnimator(View rootView){
		loginLayout = (LinearLayout) rootView.findViewById(R.id.loginLayout);
		welcomeLogo = (ImageView) rootView.findViewById(R.id.welcomelogo);
		
		SpringSystem ss = SpringSystem.create();
		
		layoutSpring = ss.createSpring();
		// Rebound tension 220 and friction 15; the same config is used for every scene transition.
		layoutSpring.setSpringConfig(new SpringConfig(220, 15));
		layoutSpring.addListener(new SimpleSpringListener(){

			@Override
			public void onSpringUpdate(Spring spring) {
				// One value moves two views in mirror; for example, a value of 300 px puts the
				// layout 300 px down and the logo 300 px up.
				double val = (float)spring.getCurrentValue();
				loginLayout.setTranslationY((float)val);
				welcomeLogo.setTranslationY((float)-val);
			}
			
		});
		
		if(scene1Layout != null){
			Spring scene1Spring = ss.createSpring();
			scene1Spring.setSpringConfig(new SpringConfig(220, 15));
			scene1Spring.addListener(new SimpleSpringListener(){
	
				@Override
				public void onSpringUpdate(Spring spring) {
					double val = (float)spring.getCurrentValue();
					scene1Layout.setTranslationY((float)-val);
				}
				
			});
		}
	}
	
	private void scene0(){
		currentScene = 0;
		offsetY = CommonUtils.DpToPx(getActivity(), 300);
		loginLayout.setTranslationY(offsetY);
		// Starting the spring at offsetY matches the views' translation, so scene1 animates them
		// in from there without a jump.
		layoutSpring.setCurrentValue(offsetY);
		
		welcomeLogo.setTranslationY(-offsetY);
		
		scene1();
	}
	
	private void scene1(){
		currentScene = 1;
		// Animating to 0 brings the layout and the logo to their rest positions.
		layoutSpring.setEndValue(0d);
	}

	
	private void scene2(){
		currentScene = 2;
		// Overshoot clamping stops the spring once it reaches offsetY instead of bouncing; the
		// rest listener then replaces the content with EmailRegisterFragment after the exit
		// animation.
		layoutSpring.setEndValue(offsetY);
		layoutSpring.setOvershootClampingEnabled(true);
		layoutSpring.addListener(new SimpleSpringListener(){
			@Override
			public void onSpringAtRest(Spring spring) {
				getFragmentManager().beginTransaction().replace(android.R.id.content, new EmailRegisterFragment()).commit();
			}
		});
	}
	
	private void scene3(){
		currentScene = 3;
		// Same exit animation as scene2, except that on rest the content is replaced with
		// EmailLoginFragment.
		layoutSpring.setEndValue(offsetY);
		layoutSpring.setOvershootClampingEnabled(true);
		layoutSpring.addListener(new SimpleSpringListener(){
			@Override
			public void onSpringAtRest(Spring spring) {
				getFragmentManager().beginTransaction().replace(android.R.id.content, new EmailLoginFragment()).commit();
			}
		});
	}
	/**
 	* Begin BusProvider
 	*/	
	@Subscribe
	public void onBackKey(BusProvider.OnBackKeyEvent event){
		// The back key closes the whole host activity rather than popping this fragment.
		getActivity().finish();
	}
	/**
 	* End BusProvider
 	*/
}
