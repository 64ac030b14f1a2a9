/*
 * Wraps the signed-in account held by SBUser for callers that work with CurrentUser objects and
 * listener callbacks. Reads copy SBUser.currentUser() into a fresh CurrentUser. The login methods
 * call SBUser or UserService and, on success, store the returned user with its credentials through
 * rememberUser before the listener hears of it. Every network method turns its delegate's success
 * or error into one listener call, and errors pass through statusCodeOf. The class keeps no state
 * of its own: all shared state is SBUser's current user, and methods that change it persist the
 * change with commitChanges.
 */
package com.zennero.Zennero.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennero.Zennero.core.BusProvider;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.FollowService;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.FollowSendRequestEndPoint;
import com.zennero.Zennero.network.endpoint.NotificationPreferenceEndPoint;
import com.zennero.Zennero.network.endpoint.ProfilePicUpdateEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.unit.FollowStatus;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The older classes' manager of the signed-in user. The user itself is network.SBUser, the
 * program's current user, so the older classes and the program see the same account; the calls
 * go through the program's services.
 */
public class CurrentUserModel {

    /**
     * The success callback runs after the user has been stored. The failure callback gets
     * statusCodeOf's code plus the error and message strings of the ZenneroError.
     */
    public interface LoginListener {
        void onSuccessLogin(CurrentUser currentUser);

        void onFailLogin(int statusCode, String error, String message);
    }

    /**
     * onSuccess receives the user_id from the server answer; registering neither signs in nor
     * stores a user here.
     */
    public interface RegisterListener {
        void onSuccess(int userId);

        void onFailure(int statusCode, String error, String message);
    }

    /**
     * Shared by uploadProfilePic and linkUpFacebook, which both report only success or failure,
     * not the changed data.
     */
    public interface UpdateDetailListener {
        void onSuccess();

        void onFailure(int statusCode, String error, String message);
    }

    public interface ForgetPasswordListener {
        void onSuccess();

        void onFailure(int statusCode, String error, String message);
    }

    /**
     * Both download and update hand over the server's answer as converted by
     * NotificationPreferenceEndPoint.toArrayList, not the list that was sent.
     */
    public interface NotificationPreferenceListener {
        void onSuccess(List<Integer> preferences);

        void onFailure(int statusCode, String error, String message);
    }

    /**
     * For followUser, newStatus is parsed from the server answer. For unfollow, accept and reject
     * it is the fixed value that the calling method passes to statusDelegate.
     */
    public interface FollowStatusChangeListener {
        void onSuccess(FollowStatus newStatus);

        void onFailure(int statusCode, String error, String message);
    }

    /**
     * A copy of the current SBUser, or null when no one is signed in.
     */
    public CurrentUser getCurrentUser() {
        // Each call builds a new CurrentUser, so edits to the returned object reach SBUser only
        // when they are passed to rememberUser.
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
        // The cover picture maps from SBUser's profileCoverPicUrl to CurrentUser's
        // profileCoverBeatUrl; updateCurrentUserProfile maps the same pair the other way for a
        // User.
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

    /**
     * True whenever a current user is stored, so it reflects the stored account rather than a
     * login made during this run.
     */
    public boolean hasLoggedInBefore() {
        return SBUser.currentUser() != null;
    }

    public boolean isFacebookUser() {
        SBUser user = SBUser.currentUser();
        return user != null && user.isFacebookUser();
    }

    /**
     * loginType "facebook" with facebook_access_token, or "email" with email and password. Null
     * when no one is signed in.
     */
    public HashMap<String, String> getLoginParamsFromSharedPref() {
        SBUser user = SBUser.currentUser();
        if (user == null) return null;

        // Email accounts give three keys (loginType=email, email, password); Facebook accounts
        // give two (loginType=facebook, facebook_access_token).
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
        // The old user is read before it is replaced, so its Facebook token or password carries
        // over to the new data. With no stored user, the new one is stored as an email account
        // with a null password.
        SBUser old = SBUser.currentUser();
        if (old != null && old.isFacebookUser()) {
            SBUser.setCurrentUserWhichIsFacebook(user, old.getFacebookAccessToken());
        } else {
            SBUser.setCurrentUser(user, old != null ? old.getPassword() : null);
        }
    }

    public void rememberUser(CurrentUser user, String facebookAccessToken) {
        // Stores the user as a Facebook account whatever way it was stored before.
        SBUser.setCurrentUserWhichIsFacebook(user, facebookAccessToken);
    }

    public void rememberUser(CurrentUser user, String email, String password) {
        // The email from the login form fills in only when the server's user lacks one, so an
        // email sent by the server wins.
        if (user.getEmail() == null) user.setEmail(email);
        SBUser.setCurrentUser(user, password);
    }

    public void logout() {
        SBUser user = SBUser.currentUser();
        // Does nothing when no one is signed in, so calling it twice is harmless here.
        if (user != null) user.logout();
    }

    /**
     * Signs out and starts the app again from its launcher.
     */
    public void logout(Activity activity) {
        logout();
        // Init starts in a new, cleared task, so no screen of the signed-out session stays on the
        // back stack; finish also closes the calling activity.
        Intent intent = new Intent(activity, Init.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * On success the user is remembered as the current user, with email and password.
     */
    public void login(final String email, final String password, final LoginListener listener) {
        // email and password are captured by the callback so they can be stored with the returned
        // user.
        SBUser.with().loginWithEmailAndPassword(email, password, new ApiServiceDelegate<CurrentUser>() {
            @Override
            public void success(CurrentUser user) {
                // The user is stored before the listener runs, so getCurrentUser inside
                // onSuccessLogin already sees the new account.
                rememberUser(user, email, password);
                listener.onSuccessLogin(user);
            }

            @Override
            public void error(ZenneroError error) {
                listener.onFailLogin(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    /**
     * On success the user is remembered as the current user, with the Facebook token.
     */
    public void login(final String facebookAccessToken, final LoginListener listener) {
        SBUser.with().loginWithFacebook(facebookAccessToken, new ApiServiceDelegate<CurrentUser>() {
            @Override
            public void success(CurrentUser user) {
                // As with the email login, the token is stored before the listener is told, so
                // hasLoggedInBefore and isFacebookUser are already true there.
                rememberUser(user, facebookAccessToken);
                listener.onSuccessLogin(user);
            }

            @Override
            public void error(ZenneroError error) {
                listener.onFailLogin(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    public void register(String username, String email, String password, RegisterListener listener) {
        // A null token makes this an email registration.
        register(username, email, password, null, listener);
    }

    public void register(String username, String email, String password, String facebookAccessToken, final RegisterListener listener) {
        // The service takes email before username, the reverse of this method's parameter order.
        UserService.with().register(email, username, password, facebookAccessToken, new ApiServiceDelegate<StandardEndPoint>() {
            @Override
            public void success(StandardEndPoint object) {
                listener.onSuccess(object.user_id);
            }

            @Override
            public void error(ZenneroError error) {
                listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    /**
     * Stores a new password for the current user on this device.
     */
    public void updateUserPassword(String password) {
        // The stored password is passed as the old one, so callers give only the new value;
        // commitChanges persists the change.
        SBUser user = SBUser.currentUser();
        user.updatePassword(user.getPassword(), password);
        user.commitChanges();
    }

    /**
     * The server links a Facebook account to a user when it registers with the token; there is
     * no call to link one later, so this reports a failure.
     */
    public void linkUpFacebook(String facebookAccessToken, boolean isSignUp, UpdateDetailListener listener) {
        listener.onFailure(0, "unsupported", "Linking a Facebook account after sign-up is not offered");
    }

    public void uploadProfilePic(Uri profilePicUri, final UpdateDetailListener listener) {
        // On success the server's two picture URLs replace the stored ones before the listener is
        // told, so getCurrentUser then returns the new pictures.
        UserService.with().uploadProfilePic(profilePicUri, new ApiServiceDelegate<ProfilePicUpdateEndPoint>() {
            @Override
            public void success(ProfilePicUpdateEndPoint object) {
                // The user is read when the answer arrives, not when the upload starts.
                SBUser user = SBUser.currentUser();
                user.setProfilePicUrl(object.profile_pic_url);
                user.setProfilePicUrl200(object.profile_pic_200_url);
                user.commitChanges();
                listener.onSuccess();
            }

            @Override
            public void error(ZenneroError error) {
                listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    /**
     * Reloads the current user from the server; BusProvider.OnUpdateProfileEvent tells when it is
     * in.
     */
    public void updateCurrentUserProfile() {
        // With no one signed in, no request is sent.
        SBUser current = SBUser.currentUser();
        if (current == null) return;
        UserService.with().getUserById(current.getUserId(), new ApiServiceDelegate<User>() {
            @Override
            public void success(User fresh) {
                // The user is read again because a logout during the request may have cleared it;
                // in that case the answer is dropped.
                SBUser user = SBUser.currentUser();
                if (user == null) return;
                // Only profile fields and counts are copied. Session token, email, username and
                // follow statuses stay as stored.
                user.setDisplayUsername(fresh.getDisplayUsername());
                user.setUserDescription(fresh.getUserDescription());
                user.setProfilePicUrl(fresh.getProfilePicUrl());
                user.setProfilePicUrl200(fresh.getProfilePicUrl200());
                user.setProfileCoverPicUrl(fresh.getProfileCoverBeatUrl());
                user.setPrivateMode(fresh.isPrivateMode());
                user.setVerified(fresh.isVerified());
                user.setNumberOfFollower(fresh.getNumberOfFollower());
                user.setNumberOfFollowing(fresh.getNumberOfFollowing());
                user.setNumberOfBeat(fresh.getNumberOfBeat());
                user.setNumberOfActiveRequest(fresh.getNumberOfActiveRequest());
                user.commitChanges();
                // The event is posted after commitChanges, so subscribers that read getCurrentUser
                // see the new values.
                BusProvider.getInstance().post(new BusProvider.OnUpdateProfileEvent());
            }

            // Errors post no event, so subscribers keep showing the stored profile.
            @Override
            public void error(ZenneroError error) {
            }
        });
    }

    public void forgetPassword(String email, final ForgetPasswordListener listener) {
        // Only the email is sent; the success answer carries nothing the listener receives.
        UserService.with().resetPassword(email, new ApiServiceDelegate<StandardEndPoint>() {
            @Override
            public void success(StandardEndPoint object) {
                listener.onSuccess();
            }

            @Override
            public void error(ZenneroError error) {
                listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    public void downloadNotificationPreference(final NotificationPreferenceListener listener) {
        UserService.with().getNotificationPreference(new ApiServiceDelegate<NotificationPreferenceEndPoint>() {
            @Override
            public void success(NotificationPreferenceEndPoint object) {
                // The listener is called without a null check, unlike
                // updateNotificationPreference, so a listener is required here.
                listener.onSuccess(object.toArrayList());
            }

            @Override
            public void error(ZenneroError error) {
                listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    /**
     * The listener may be null.
     */
    public void updateNotificationPreference(ArrayList<Integer> preferences, final NotificationPreferenceListener listener) {
        // The server's answer, not the preferences argument, is what the listener receives.
        UserService.with().postNotificationPreference(preferences, new ApiServiceDelegate<NotificationPreferenceEndPoint>() {
            @Override
            public void success(NotificationPreferenceEndPoint object) {
                if (listener != null) listener.onSuccess(object.toArrayList());
            }

            @Override
            public void error(ZenneroError error) {
                if (listener != null) listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    /**
     * Gives the new following status: accepted, or requested for a private account.
     */
    public void followUser(User user, final FollowStatusChangeListener listener) {
        // The service takes user ids as strings.
        FollowService.with().followSendRequest(String.valueOf(user.getUserId()), new ApiServiceDelegate<FollowSendRequestEndPoint>() {
            @Override
            public void success(FollowSendRequestEndPoint object) {
                // The following_status string of the answer decides the reported status, so the
                // same call can give accepted or requested.
                if (listener != null)
                    listener.onSuccess(FollowStatus.FollowStatusConverter.getFollowStatusFromString(object.following_status));
            }

            @Override
            public void error(ZenneroError error) {
                if (listener != null) listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        });
    }

    /**
     * Also cancels a pending request. Gives FOLLOW_STATUS_NONE.
     */
    public void unfollowUser(User user, FollowStatusChangeListener listener) {
        // A successful answer always reports FOLLOW_STATUS_NONE, whether a follow or a pending
        // request was removed.
        FollowService.with().unFollow(String.valueOf(user.getUserId()), statusDelegate(FollowStatus.FOLLOW_STATUS_NONE, listener));
    }

    /**
     * Gives the user's new follower status, FOLLOW_STATUS_ACCEPTED.
     */
    public void acceptFollowRequest(User user, FollowStatusChangeListener listener) {
        // Accept and reject report on the other user's follower status, not on whom the current
        // user follows.
        FollowService.with().followAccept(String.valueOf(user.getUserId()), statusDelegate(FollowStatus.FOLLOW_STATUS_ACCEPTED, listener));
    }

    /**
     * Gives the user's new follower status, FOLLOW_STATUS_NONE.
     */
    public void rejectFollowRequest(User user, FollowStatusChangeListener listener) {
        FollowService.with().followReject(String.valueOf(user.getUserId()), statusDelegate(FollowStatus.FOLLOW_STATUS_NONE, listener));
    }

    /**
     * One follow request per user id; the listener, which may be null, hears of each.
     */
    public void followMultipleUsers(ArrayList<Integer> userIds, FollowStatusChangeListener listener) {
        // The loop does not wait for answers, and the listener is given no user id, so a caller
        // can only count the answers. An empty list sends nothing.
        for (Integer userId : userIds) {
            // Only the id is set, which is all that followUser reads from the user.
            User user = new User();
            user.setUserId(userId);
            followUser(user, listener);
        }
    }

    /**
     * Used by the follow calls whose answer carries no status; on success it reports the status
     * the caller named.
     */
    private ApiServiceDelegate<StandardEndPoint> statusDelegate(final FollowStatus newStatus, final FollowStatusChangeListener listener) {
        return new ApiServiceDelegate<StandardEndPoint>() {
            @Override
            public void success(StandardEndPoint object) {
                if (listener != null) listener.onSuccess(newStatus);
            }

            @Override
            public void error(ZenneroError error) {
                if (listener != null) listener.onFailure(statusCodeOf(error), error.getError(), error.getMessage());
            }
        };
    }

    /**
     * A failure on the way (no answer of the server) is the older classes' network error code.
     */
    private static int statusCodeOf(ZenneroError error) {
        // A failure with a throwable, such as a timeout, reports the network code whatever
        // getStatusCode holds. A server answer with an error status_code and no throwable reports
        // that status_code.
        return error.getThrowable() != null ? ServerRequestManager.ERROR_CODE_NETWORK_ERROR : error.getStatusCode();
    }
}
