package com.zennero.Zennero.model;

import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.unit.CurrentUser;

import java.util.HashMap;

/**
 * The older classes' manager of the signed-in user. The user itself is network.SBUser, the
 * program's current user, so the older classes and the program see the same account.
 */
public class CurrentUserModel {

    /**
     * A copy of the current SBUser, or null when no one is signed in.
     */
    public CurrentUser getCurrentUser() {
        SBUser user = SBUser.currentUser();
        if (user == null) return null;

        CurrentUser currentUser = new CurrentUser();
        currentUser.setSessionToken(user.getSession_token());
        currentUser.setEmail(user.getEmail());
        currentUser.setUserId(user.getUserId());
        currentUser.setUsername(user.getUsername());
        currentUser.setDisplayUsername(user.getDisplayUsername());
        currentUser.setUserDescription(user.getUserDescription());
        currentUser.setProfilePicUrl(user.getProfilePicUrl());
        currentUser.setProfilePicUrl200(user.getProfilePicUrl200());
        currentUser.setProfileCoverBeatUrl(user.getProfileCoverPicUrl());
        currentUser.setPrivateMode(user.isPrivateMode());
        currentUser.setVerified(user.isVerified());
        currentUser.setNumberOfFollower(user.getNumberOfFollower());
        currentUser.setNumberOfFollowing(user.getNumberOfFollowing());
        currentUser.setNumberOfBeat(user.getNumberOfBeat());
        currentUser.setNumberOfActiveRequest(user.getNumberOfActiveRequest());
        currentUser.setFollowerStatus(user.getFollowerStatus());
        currentUser.setFollowingStatus(user.getFollowingStatus());
        return currentUser;
    }

    public boolean hasLoggedInBefore() {
        return SBUser.currentUser() != null;
    }

    /**
     * loginType "facebook" with facebook_access_token, or "email" with email and password. Null
     * when no one is signed in.
     */
    public HashMap<String, String> getLoginParamsFromSharedPref() {
        SBUser user = SBUser.currentUser();
        if (user == null) return null;

        HashMap<String, String> params = new HashMap<>();
        if (user.isFacebookUser()) {
            params.put("loginType", "facebook");
            params.put("facebook_access_token", user.getFacebookAccessToken());
        } else {
            params.put("loginType", "email");
            params.put("email", user.getEmail());
            params.put("password", user.getPassword());
        }
        return params;
    }

    /**
     * Keeps the way the stored user signs in.
     */
    public void rememberUser(CurrentUser user) {
        SBUser old = SBUser.currentUser();
        if (old != null && old.isFacebookUser()) {
            SBUser.setCurrentUserWhichIsFacebook(user, old.getFacebookAccessToken());
        } else {
            SBUser.setCurrentUser(user, old != null ? old.getPassword() : null);
        }
    }

    public void rememberUser(CurrentUser user, String facebookAccessToken) {
        SBUser.setCurrentUserWhichIsFacebook(user, facebookAccessToken);
    }

    public void rememberUser(CurrentUser user, String email, String password) {
        if (user.getEmail() == null) user.setEmail(email);
        SBUser.setCurrentUser(user, password);
    }

    public void logout() {
        SBUser user = SBUser.currentUser();
        if (user != null) user.logout();
    }
}
