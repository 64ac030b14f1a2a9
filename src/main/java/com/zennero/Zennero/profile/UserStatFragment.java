/*
 * Shows one user's beat, following and follower counts, built from a JSON string passed in the
 * fragment's arguments. newInstance stores the JSON, and onCreateView inflates, binds the views,
 * parses the JSON into user, fills in the counts and shows either the edit-profile button or the
 * follow button. The click handlers log analytics events and open the edit screen or a user list.
 * The list handlers depend on user having been set by onCreateView. onDestroyView clears the
 * bindings.
 */
package com.zennero.Zennero.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.UserListActivity;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.search.views.FollowButton;
import com.zennero.Zennero.unit.User;

public class UserStatFragment extends Fragment {

    @InjectView(R.id.beatsCount)
    TextView beatsCount;
    @InjectView(R.id.followingCount)
    TextView followingCount;
    @InjectView(R.id.followersCount)
    TextView followersCount;
    @InjectView(R.id.editProfileButton)
    Button editProfileButton;
    @InjectView(R.id.followButton)
    FollowButton followButton;

    /**
     * Parsed from the arguments in onCreateView; stays null when no JSON was given, which makes
     * the list handlers do nothing.
     */
    User user;

    /**
     * The key written here must match the one onCreateView reads, or the fragment shows no user.
     */
    public static UserStatFragment newInstance(String userJson) {
        Bundle bundle = new Bundle();
        bundle.putString("userJson", userJson);
        UserStatFragment userStatFragment = new UserStatFragment();
        userStatFragment.setArguments(bundle);
        return userStatFragment;
    }

    @OnClick(R.id.editProfileButton)
    public void editProfileButtonPressed(View v){
        GoogleAnalyzer.createEvent("Auth Profile", "Press Edit Button");
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.beatsCount)
    public void beatCountPress(View v) {
        GoogleAnalyzer.createEvent("Auth Profile", "Press Beat Button");
    }

    @OnClick(R.id.followingCountContainer)
    public void startFollowingList(View v){
        // Lists open only when the viewer's status is accepted or self, or the profile is not
        // private; e.g. a private profile with any other status ignores the tap.
        if(user != null){
            if(user.getFollowingStatus().equals("accepted") || user.getFollowingStatus().equals("self") || !user.isPrivateMode()){
                UserListActivity.startViewFollowingActivity(getActivity(), user.getUserId());
            }
        }
    }

    @OnClick(R.id.followerCountContainer)
    public void startFollowerList(View v){
        if(user != null){
            if(user.getFollowingStatus().equals("accepted") || user.getFollowingStatus().equals("self") || !user.isPrivateMode()){
                UserListActivity.startViewFollowerActivity(getActivity(), user.getUserId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_stat, container, false);
        // Binding has to come before any field below is used, since the counts and buttons are all
        // set through the injected views.
        ButterKnife.inject(this, view);
        if(getArguments() != null && getArguments().containsKey("userJson")) {
            String userJson = getArguments().getString("userJson");
            if(userJson != null) {
                Gson gson = new Gson();
                user = gson.fromJson(userJson, User.class);
                // Concatenating with "" turns the count into text; an int passed straight to
                // setText would be read as a string resource id.
                beatsCount.setText("" + user.getNumberOfBeat());
                followingCount.setText("" + user.getNumberOfFollowing());
                followersCount.setText("" + user.getNumberOfFollower());

                // Only the signed-in user's own profile gets the edit button; with nobody signed
                // in, the follow button is shown and given the target user.
                if(SBUser.currentUser() != null && user.getUserId() == SBUser.currentUser().getUserId()){
                    editProfileButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                }else{
                    editProfileButton.setVisibility(View.GONE);
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setTargetUser(user);
                }

            }
        }

        // Set even when no user was parsed, so every follow press is logged for analytics whatever
        // the arguments held.
        followButton.setCustomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyzer.createEvent("Auth Profile", "Press Follow Button");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields after the view is destroyed, so the fragment holds no views
        // between onDestroyView and the next onCreateView.
        ButterKnife.reset(this);
    }
}
