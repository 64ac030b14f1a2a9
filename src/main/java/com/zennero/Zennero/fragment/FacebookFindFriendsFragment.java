/*
 * Shows the onboarding step that lists a user's Facebook friends who are not yet followed, or
 * offers to connect or invite friends when there are none. The view starts on the connect panel or
 * the friend list depending on whether the current user is a Facebook user. Friend ids come from a
 * token that retrieveFbFriends passes to the UserModel. The model reports back through
 * modelDataChangeListener, which rebuilds mWillFollowFriends and fills the list. The connect and
 * invite buttons launch FacebookActivity through the parent fragment, and onActivityResult then
 * either fetches friends or opens the invite dialog.
 */
package com.zennero.Zennero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.FacebookActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.OnboardingFbAdapter;
import com.zennero.Zennero.ui.login.SubmitButton;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;
import java.util.List;

public class FacebookFindFriendsFragment extends Fragment {


  /**
   * User ids of every user currently in userModel, rebuilt on each model callback; the same list
   * object is handed to the adapter and to followMultipleUsers.
   */
  private ArrayList<Integer> mWillFollowFriends = new ArrayList<Integer>();
  private OnboardingFbAdapter mAdapter;
  private View rootView;
  private SubmitButton connect_with_facbook_button;
  private SubmitButton invite_via_facebook_button;
  private ListView listView;
  private UserModel userModel;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_facebook_findfriend, container, false);
    listView = (ListView) rootView.findViewById(R.id.listView);

    connect_with_facbook_button = (SubmitButton) rootView.findViewById(R.id.connect_with_facebook_button);
    connect_with_facbook_button.setText(getString(R.string.connect_with_facebook));
    connect_with_facbook_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Request code 9999 is the one onActivityResult treats as a finished Facebook connect.
        getParentFragment().startActivityForResult(new Intent(getActivity(), FacebookActivity.class), 9999);
      }
    });


    invite_via_facebook_button = (SubmitButton) rootView.findViewById(R.id.invite_friends_via_facebook_button);
    invite_via_facebook_button.setText(getString(R.string.invite_friend_via_facebook));
    invite_via_facebook_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Slog.i(getClass(), "invite");
        // Request code 1000 is the one onActivityResult treats as a request to open the invite
        // dialog.
        getParentFragment().startActivityForResult(new Intent(getActivity(), FacebookActivity.class), 1000);
      }
    });
    // The invite button stays hidden until a model callback finds no friends to follow.
    invite_via_facebook_button.setVisibility(View.GONE);

    // The model must exist before the branch below, because retrieveFbFriends calls it and its
    // callbacks go to modelDataChangeListener.
    userModel = new UserModel(modelDataChangeListener);

    if (BaseApplication.getInstance().getUserManager().isFacebookUser()) {
      rootView.findViewById(R.id.connect_with_facebook).setVisibility(View.GONE);
      rootView.findViewById(R.id.find_facebook_friend).setVisibility(View.VISIBLE);
      retrieveFbFriends();

    } else {
      rootView.findViewById(R.id.connect_with_facebook).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.find_facebook_friend).setVisibility(View.GONE);
    }

    return rootView;
  }


  /**
   * Sends a request for not-yet-followed Facebook friends using a stored token, which a cached
   * session's token replaces when such a session opens. With no token from either source, no
   * request is made, no callback follows, and the progress view stays visible.
   */
  private void retrieveFbFriends() {

    String tempFbToken = null;
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext());

    // Restore preferences
    String fbToken = settings.getString("facebook_access_token", null);
    if (fbToken != null) {
      Slog.i(getClass(), "retrieveFbFriends", "Facebook access token get!");

      tempFbToken = fbToken;
    }

      Session session = Session.openActiveSessionFromCache(BaseApplication.getInstance().getApplicationContext());

      if (session != null) {
        Slog.i(getClass(), "retrieveFbFriends", "Facebook access token get @ openActiveSessionFromCache!");
        tempFbToken = session.getAccessToken();
      }



      if (tempFbToken != null) {
        userModel.downloadUserNotFollowedFacebookFriends(tempFbToken);
      }


  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == Activity.RESULT_OK) {

      // Only RESULT_OK results are handled; a cancelled connect leaves the connect panel showing.
      if (requestCode == 9999) {

        rootView.findViewById(R.id.connect_with_facebook).setVisibility(View.GONE);
        rootView.findViewById(R.id.find_facebook_friend).setVisibility(View.VISIBLE);
        retrieveFbFriends();
      } else if (requestCode == 1000) {
        // The invite dialog needs an opened active session, which inviteWindow checks.
        inviteWindow(Session.getActiveSession());
      }


    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Follows every listed friend in one call; an empty list makes no call.
   */
  public void followAllWillFollowFacebookFriends() {
    if (mWillFollowFriends.size() > 0) {

      BaseApplication.getInstance().getUserManager().followMultipleUsers(mWillFollowFriends, null);
    }
  }

  private ModelDataChangeListener modelDataChangeListener = new ModelDataChangeListener() {

    @Override
    public void onRequestReceived(ServerRequestManager.ServerRequest request, Object receivedData) {
      // Non-list data is ignored, but the ids are still rebuilt from whatever the model already
      // holds.
      if (receivedData != null && receivedData instanceof List) {
        userModel.insertObjects((List<User>) receivedData, true);
      }


      mWillFollowFriends.clear();

      // Example: a model holding three users gives three ids, so the friend list stays shown; with
      // zero users the view switches to the connect panel with only the invite button visible.
      for (int i = 0; i < userModel.numberOfItem(); i++) {

        mWillFollowFriends.add(userModel.getList().get(i).getUserId());
      }

      if (mWillFollowFriends.size() < 1) {
        rootView.findViewById(R.id.connect_with_facebook).setVisibility(View.VISIBLE);
        connect_with_facbook_button.setVisibility(View.GONE);
        invite_via_facebook_button.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.find_facebook_friend).setVisibility(View.GONE);


      }


      // The adapter is created on the first callback for each view. Later callbacks just refresh it.
      if (mAdapter == null) {
        mAdapter = new OnboardingFbAdapter(getActivity(), userModel.getList(), mWillFollowFriends);
        listView.setAdapter(mAdapter);
      }
      mAdapter.notifyDataSetChanged();

      // The progress view is hidden here and in onRequestFail, so it stays visible until the
      // request finishes.
      rootView.findViewById(R.id.progress).setVisibility(View.GONE);


    }

    @Override
    public void onRequestFail(ServerRequestManager.ServerRequest request, int statusCode, String responseText, String errorMessage) {

      mWillFollowFriends.clear();

      for (int i = 0; i < userModel.numberOfItem(); i++) {

        mWillFollowFriends.add(userModel.getList().get(i).getUserId());
      }

      if (mWillFollowFriends.size() < 1) {
        rootView.findViewById(R.id.connect_with_facebook).setVisibility(View.VISIBLE);
        connect_with_facbook_button.setVisibility(View.GONE);
        invite_via_facebook_button.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.find_facebook_friend).setVisibility(View.GONE);


      }


      if (mAdapter == null) {
        mAdapter = new OnboardingFbAdapter(getActivity(), userModel.getList(), mWillFollowFriends);
        listView.setAdapter(mAdapter);
      }
      mAdapter.notifyDataSetChanged();

      rootView.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void onDataWillReset() {

    }

    @Override
    public void onDataDidReset() {

    }
  };


  /**
   * Opens Facebook's request dialog limited to friends who do not use the app, and shows a toast
   * telling whether a request id came back; errors, including cancellation, show nothing.
   */
  private void inviteWindow(Session session) {

    if (session != null && session.isOpened()) {
      Bundle params = new Bundle();
      params.putString("message", getString(R.string.facebook_invite_message));
      params.putString("filters", "app_non_users");

      WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(), session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

        @Override
        public void onComplete(Bundle values, FacebookException error) {
          if (error != null) {
            if (error instanceof FacebookOperationCanceledException) {
            }
          } else {
            final String requestId = values.getString("request");
            // A missing "request" value with no error means the dialog closed without sending.
            if (requestId != null) {
              Toast.makeText(getActivity().getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(getActivity().getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
            }
          }
        }
      }).build();
      requestsDialog.show();


    } else {
      Slog.i(getClass(), "Invalid Session");
    }

  }


  // Listen to Session State Changes
  protected void onSessionStateChange(Session session, SessionState state, Exception exception) {

    // When Session is successfully opened (User logged-in)
    if (state.isOpened()) {
      Slog.i(getClass(), "Facebook", "Logged in...");
      inviteWindow(session);
    } else if (state.isClosed()) {
      Slog.i(getClass(), "Facebook", "Logged out...");
    }
  }

  private Session.StatusCallback facebookSessionCallback = new Session.StatusCallback() {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      onSessionStateChange(session, state, exception);
    }
  };


  @Override
  public void onResume() {
    super.onResume();
  }


  @Override
  public void onDestroyView() {

    // Detaching the listener and cancelling requests keeps late callbacks from touching views that
    // are being destroyed.
    if (userModel != null) {
      userModel.setModelDataChangeListener(null);
      userModel.cancelAllRequest();

    }
    // Clearing the adapter makes the next view's first callback build a new one and attach it to
    // the new ListView.
    mAdapter = null;
    super.onDestroyView();
  }
}
