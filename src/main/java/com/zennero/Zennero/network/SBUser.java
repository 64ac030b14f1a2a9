/*
 * Holds the signed-in user's profile and session as one process-wide instance, persisted in
 * SnappyDB under the key "key_cached_user". currentUser() loads that stored copy lazily on first
 * access. setCurrentUser and setCurrentUserWhichIsFacebook replace the instance from a login
 * response and save it at once through commitChanges. The login methods only send the request and
 * forward the CurrentUser result, so the caller must pass that result to one of the setters for it
 * to be kept. The plain setters change memory only, so commitChanges must follow them for the
 * change to outlive the process. logout ends any Facebook session, deletes the stored entry and
 * drops the instance.
 */
package com.zennero.Zennero.network;

import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.DatabaseController;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.Pref;
import com.snappydb.DB;
import com.snappydb.SnappydbException;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.HashMap;

import timber.log.Timber;

public class SBUser extends ApiService {

    /**
     * Shared instance; null means it has not been loaded yet, nothing was stored, or logout ran.
     */
    private static SBUser mInstance;

    private String session_token;

    /**
     * Username of the cached user.
     */
    private String username;


    private String displayUsername;

    /**
     * E-mail of the cached user.
     */
    private String email;


    /**
     * The password given to setCurrentUser, kept as passed in so verifyPassword can compare
     * against it; null for Facebook logins.
     */
    private String password;

    /**
     * Profile picture url of the cached user.
     */
    private String profilePicUrl;
    private String profilePicUrl200;

    private String profileCoverPicUrl;

    private String userDescription;

    private int user_id;

    /**
     * A non-null value makes verifyPassword accept any input, while logout checks isFacebookUser
     * instead; both setters keep the two fields in step.
     */
    private String facebook_access_token;
    private boolean isFacebookUser;

    private boolean privateMode;

    private boolean verified;

    /**
     * Counts copied from the login response; after that they change only through the setters
     * below.
     */
    private int numberOfFollower;
    private int numberOfFollowing;
    private int numberOfBeat;

    private int numberOfActiveRequest;

    private String followerStatus;
    private String followingStatus;

    /**
     * When nothing is stored or the read fails, this returns null and leaves mInstance null, so
     * the next call tries the database again; a read error is only printed.
     */
    public static SBUser currentUser() {
        if (mInstance == null) {
            try {
                DB db = DatabaseController.open();
                if (db.exists("key_cached_user")) {
                    mInstance = db.getObject("key_cached_user", SBUser.class);
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        return mInstance;
    }

    /**
     * Builds a fresh instance from every CurrentUser field, replacing any previous user, and saves
     * it immediately.
     */
    public static void setCurrentUserWhichIsFacebook(CurrentUser user, String facebookAccessToken) {
        mInstance = new SBUser();
        mInstance.session_token = user.getSessionToken();
        mInstance.username = user.getUsername();
        mInstance.email = user.getEmail();
        mInstance.profilePicUrl = user.getProfilePicUrl();
        mInstance.profilePicUrl200 = user.getProfilePicUrl200();
        mInstance.user_id = user.getUserId();
        mInstance.facebook_access_token = facebookAccessToken;
        // Facebook logins keep no password, so verifyPassword relies on the token instead.
        mInstance.password = null;
        mInstance.isFacebookUser = true;
        mInstance.privateMode = user.isPrivateMode();
        mInstance.verified = user.isVerified();
        mInstance.profileCoverPicUrl = user.getProfileCoverBeatUrl();
        mInstance.numberOfFollower = user.getNumberOfFollower();
        mInstance.numberOfFollowing = user.getNumberOfFollowing();
        mInstance.numberOfBeat = user.getNumberOfBeat();
        mInstance.numberOfActiveRequest = user.getNumberOfActiveRequest();
        mInstance.displayUsername = user.getDisplayUsername();
        mInstance.followerStatus = user.getFollowerStatus();
        mInstance.followingStatus = user.getFollowingStatus();
        mInstance.userDescription = user.getUserDescription();
        mInstance.commitChanges();
    }

    /**
     * Same copy as the Facebook variant, but it stores the given password, clears the token and
     * marks the user as not coming from Facebook.
     */
    public static void setCurrentUser(CurrentUser user, String password) {
        mInstance = new SBUser();
        mInstance.session_token = user.getSessionToken();
        mInstance.username = user.getUsername();
        mInstance.email = user.getEmail();
        mInstance.password = password;
        mInstance.profilePicUrl = user.getProfilePicUrl();
        mInstance.profilePicUrl200 = user.getProfilePicUrl200();
        mInstance.user_id = user.getUserId();
        mInstance.facebook_access_token = null;
        mInstance.isFacebookUser = false;
        mInstance.privateMode = user.isPrivateMode();
        mInstance.verified = user.isVerified();
        mInstance.profileCoverPicUrl = user.getProfileCoverBeatUrl();
        mInstance.numberOfFollower = user.getNumberOfFollower();
        mInstance.numberOfFollowing = user.getNumberOfFollowing();
        mInstance.numberOfBeat = user.getNumberOfBeat();
        mInstance.numberOfActiveRequest = user.getNumberOfActiveRequest();
        mInstance.displayUsername = user.getDisplayUsername();
        mInstance.followerStatus = user.getFollowerStatus();
        mInstance.followingStatus = user.getFollowingStatus();
        mInstance.userDescription = user.getUserDescription();
        mInstance.commitChanges();
    }

    public boolean verifyPassword(String oldPassword) {
        // Facebook users have no local password, so any input is accepted
        if (facebook_access_token != null)
            return true;

        // For email users the match is exact and case-sensitive: a stored "abc" accepts "abc" and
        // rejects "ABC". With no stored password every input fails.
        if (password != null)
            return password.equals(oldPassword);
        return false;
    }

    /**
     * Changes only the in-memory copy; commitChanges must be called to save it. A wrong old
     * password is ignored silently, and for Facebook users the check always passes.
     */
    public void updatePassword(String oldPassword, String newPassword) {
        if (verifyPassword(oldPassword)) {
            password = newPassword;
        }
    }

    /**
     * Writes the whole object under the single key, overwriting the previous copy. A failure is
     * logged, not thrown, so callers cannot tell whether the save worked.
     */
    public void commitChanges() {
        try {
            DB db = DatabaseController.open();
            db.put("key_cached_user", this);
            db.close();
            Timber.i("CachedUser set to Snappydb without error");
        } catch (SnappydbException e) {
            Timber.e(e, "CachedUser set with failure");
        }
    }

    /**
     * Returns the shared user when one is loaded; otherwise it returns a new, unsaved object that
     * is not kept in mInstance, so each call then gives a separate instance that is good only for
     * making requests such as login.
     */
    public static SBUser with() {
        if (SBUser.currentUser() == null) {
            return new SBUser();
        }

        return mInstance;
    }

    /**
     * Private so that instances come only from the static methods here or from the stored copy.
     */
    private SBUser() {}

    /**
     * Reads a preference flag rather than a field, so the value survives logout and does not
     * depend on which user is loaded.
     */
    public boolean containsNewActivity() {
        return Pref.getActivityUnread();
    }

    /**
     * Sends email and password to /login. On success the raw CurrentUser goes to the delegate and
     * nothing is cached here.
     */
    public void loginWithEmailAndPassword(String email, String password, final ApiServiceDelegate<CurrentUser> delegate) {
        String endpoint = host + "/login";

        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("password", password);

        request(1, endpoint, param, CurrentUser.class, new ApiServiceDelegate<CurrentUser>() {

            @Override
            public void success(CurrentUser object) {
                delegate.success(object);
                // Push registration is retried only after the caller's success handler has run,
                // and only on success.
                AppController.getInstance().getGcmManager().tryRegisterAgain();
            }

            @Override
            public void error(ZenneroError error) {
                delegate.error(error);
            }
        });
    }

    /**
     * Same /login endpoint as the email path, with the Facebook token as the only parameter;
     * success handling is identical.
     */
    public void loginWithFacebook(String facebookAccessToken, final ApiServiceDelegate<CurrentUser> delegate) {
        String endpoint = host + "/login";

        HashMap<String, String> param = new HashMap<>();
        param.put("facebook_access_token", facebookAccessToken);

        request(1, endpoint, param, CurrentUser.class, new ApiServiceDelegate<CurrentUser>() {

            @Override
            public void success(CurrentUser object) {
                delegate.success(object);
                AppController.getInstance().getGcmManager().tryRegisterAgain();
            }

            @Override
            public void error(ZenneroError error) {
                delegate.error(error);
            }
        });
    }

    /**
     * Acts on the shared instance whatever object it is called on. The Facebook logout callbacks
     * ignore every outcome, and clean() runs right after without waiting for them.
     */
    public void logout() {
        if (mInstance != null) {
            if (mInstance.isFacebookUser()) {
                SimpleFacebook facebook = SimpleFacebook.getInstance();
                if (facebook != null) {
                    facebook.logout(new OnLogoutListener() {
                        @Override
                        public void onLogout() {}

                        @Override
                        public void onThinking() {}

                        @Override
                        public void onException(Throwable throwable) {}

                        @Override
                        public void onFail(String s) {}
                    });

                    facebook.clean();
                }
            }
        }

        try {
            DB db = DatabaseController.open();
            // The stored entry is deleted even when no instance was loaded. A delete error is only
            // printed, and the instance is cleared anyway.
            db.del("key_cached_user");
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        mInstance = null;
    }

    /**
     * Can return null when the instance was built by with() with no user loaded.
     */
    @Override
    public String toString() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicUrl200() {
        return profilePicUrl200;
    }

    public void setProfilePicUrl200(String profilePicUrl200) {
        this.profilePicUrl200 = profilePicUrl200;
    }

    public String getSession_token() {
        return session_token;
    }

    public int getUserId() {
        return user_id;
    }

    /**
     * Builds a User view of the signed-in account: both relation statuses are set to "self"
     * instead of the stored ones, and email, password and tokens are left out.
     */
    public User toUser() {
        User user = new User();
        user.setUsername(getUsername());
        user.setProfilePicUrl(getProfilePicUrl());
        user.setProfilePicUrl200(getProfilePicUrl200());
        user.setUserId(getUserId());
        user.setFollowerStatus("self");
        user.setFollowingStatus("self");
        user.setProfileCoverBeatUrl(getProfileCoverPicUrl());
        user.setUserDescription(getUserDescription());
        user.setVerified(isVerified());
        user.setPrivateMode(isPrivateMode());
        user.setDisplayUsername(getDisplayUsername());
        user.setNumberOfActiveRequest(getNumberOfActiveRequest());
        user.setNumberOfBeat(getNumberOfBeat());
        user.setNumberOfFollower(getNumberOfFollower());
        user.setNumberOfFollowing(getNumberOfFollowing());
        return user;
    }

    public boolean isFacebookUser() {
        return isFacebookUser;
    }

    public String getFacebookAccessToken() {
        return facebook_access_token;
    }

    public String getProfileCoverPicUrl() {
        return profileCoverPicUrl;
    }

    public void setProfileCoverPicUrl(String profileCoverPicUrl) {
        this.profileCoverPicUrl = profileCoverPicUrl;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }

    public String getFollowingStatus() {
        return followingStatus;
    }

    public void setFollowingStatus(String followingStatus) {
        this.followingStatus = followingStatus;
    }

    public String getFollowerStatus() {
        return followerStatus;
    }

    public void setFollowerStatus(String followerStatus) {
        this.followerStatus = followerStatus;
    }

    public int getNumberOfFollower() {
        return numberOfFollower;
    }

    public void setNumberOfFollower(int numberOfFollower) {
        this.numberOfFollower = numberOfFollower;
    }

    public int getNumberOfFollowing() {
        return numberOfFollowing;
    }

    public void setNumberOfFollowing(int numberOfFollowing) {
        this.numberOfFollowing = numberOfFollowing;
    }

    public int getNumberOfBeat() {
        return numberOfBeat;
    }

    public void setNumberOfBeat(int numberOfBeat) {
        this.numberOfBeat = numberOfBeat;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getNumberOfActiveRequest() {
        return numberOfActiveRequest;
    }

    public void setNumberOfActiveRequest(int mNumberOfActiveRequest) {
        this.numberOfActiveRequest = mNumberOfActiveRequest;
    }

    /**
     * Writes the same preference flag that containsNewActivity reads; no instance field changes.
     */
    public void setExistNewActivity(boolean existNewActivity) {
        Pref.setActivityUnread(existNewActivity);
    }
}
