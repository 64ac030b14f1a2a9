/*
 * Builds and sends the app's user and account requests. Each method appends a path to the
 * inherited host and collects form parameters in a map. It then hands method, URL, parameters,
 * response class and caller's delegate to the inherited request, or to requestMultipart for image
 * uploads. Results reach the caller only through that delegate, except markAllActivityAsRead,
 * which just logs its outcome. The two user lookups wrap the caller's delegate to unwrap a
 * UserWrapper. Instances keep no state of their own.
 */
package com.zennero.Zennero.network;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.zennero.Zennero.network.endpoint.ActivityEndPoint;
import com.zennero.Zennero.network.endpoint.BeatArrayEndPoint;
import com.zennero.Zennero.network.endpoint.CoverPicUpdateEndPoint;
import com.zennero.Zennero.network.endpoint.FollowEndPoint;
import com.zennero.Zennero.network.endpoint.NotificationPreferenceEndPoint;
import com.zennero.Zennero.network.endpoint.PrivateModeEndPoint;
import com.zennero.Zennero.network.endpoint.ProfilePicUpdateEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class UserService extends ApiService {

    private static final String URL_USER_REGISTER = "/user/register";
    /**
     * Posted to exactly as written, trailing slash included; nothing is appended to this path.
     */
    private static final String URL_REGISTER_NOTIFICATION = "/me/registerNotification/";
    /**
     * getUserById appends the numeric id straight after the trailing slash, so id 42 gives
     * "/user/42".
     */
    private static final String URL_GET_USER = "/user/";
    private static final String URL_GET_USERNAME = "/username/";
    private static final String URL_GET_ACTIVITY = "/me/activity/";
    private static final String URL_READ_ALL_ACTIVITY = "/me/readAllActivity";
    /**
     * "@{keyword}" is a placeholder that taggableUser replaces; it never reaches the server as
     * written.
     */
    private static final String URL_TAGGABLE_USER = "/me/taggableUser/@{keyword}";

    /**
     * Returns a new instance on every call, so callers can chain one request without holding a
     * service object.
     */
    public static UserService with() {

        return new UserService();
    }

    /**
     * Sends a POST with email, username and password; the response's StandardEndPoint carries the
     * status code and new user id.
     */
    public void register(String email, String username, String password, String facebookAccessToken, ApiServiceDelegate<StandardEndPoint> delegate) {

        String endPoint = host + URL_USER_REGISTER;

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("username", username);
        params.put("password", password);
        // The Facebook token key is left out entirely when no token is given, rather than being
        // sent empty.
        if (facebookAccessToken != null) {
            params.put("facebook_access_token", facebookAccessToken);
        }

        request(Request.Method.POST, endPoint, params, StandardEndPoint.class, delegate);
    }

    /**
     * Registers this device for push notifications; the platform type is fixed to "android" rather
     * than taken from the caller.
     */
    public void registerNotification(String deviceToken, String imei, ApiServiceDelegate<StandardEndPoint> delegate) {

        String endPoint = host + URL_REGISTER_NOTIFICATION;
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("imei", imei);
        params.put("type", "android");

        request(Request.Method.POST, endPoint, params, StandardEndPoint.class, delegate);
    }

    /**
     * Wraps the caller's User delegate in a UserWrapper delegate, because the response is typed as
     * the wrapper and must be unwrapped first.
     */
    public void getUserById(int userId, final ApiServiceDelegate<User> delegate) {

        String endPoint = host + URL_GET_USER + userId;

        request(Request.Method.GET, endPoint, null, UserWrapper.class, new ApiServiceDelegate<UserWrapper>() {

            @Override
            public void success(UserWrapper bypass) {

                // A missing wrapper and a wrapper without a user both go to error, so the caller's
                // success never receives null.
                if (bypass != null && bypass.user != null) {
                    delegate.success(bypass.user);
                } else {
                    delegate.error(new ZenneroError(new IllegalStateException("bypass is null")));
                }
            }

            @Override
            public void error(ZenneroError errorMessage) {

                // Transport or server failures are passed through unchanged.
                delegate.error(errorMessage);
            }
        });
    }

    /**
     * Same unwrapping as getUserById, but the username is appended as given, without the
     * Uri.encode that taggableUser applies.
     */
    public void getUserByUsername(String username, final ApiServiceDelegate<User> delegate) {

        String endPoint = host + URL_GET_USERNAME + username;

        request(Request.Method.GET, endPoint, null, UserWrapper.class, new ApiServiceDelegate<UserWrapper>() {

            @Override
            public void success(UserWrapper bypass) {

                if (bypass != null && bypass.user != null) {
                    delegate.success(bypass.user);
                } else {
                    delegate.error(new ZenneroError(new IllegalStateException("bypass is null")));
                }
            }

            @Override
            public void error(ZenneroError errorMessage) {

                delegate.error(errorMessage);
            }
        });
    }

    /**
     * Response shape for both user lookups; only its user field is read, by the two unwrapping
     * delegates above.
     */
    class UserWrapper {

        User user;
    }

    /**
     * Pages of 20: offset 20 gives "/me/activity/20/20".
     */
    public void getActivityWithOffset(int offset, ApiServiceDelegate<ActivityEndPoint> delegate) {

        String endPoint = host + URL_GET_ACTIVITY + "20/" + offset;
        request(Request.Method.GET, endPoint, null, ActivityEndPoint.class, delegate);
    }

    /**
     * Fire-and-forget: the caller gets no callback, so success or failure is visible only in the
     * debug log.
     */
    public void markAllActivityAsRead() {

        String endPoint = host + URL_READ_ALL_ACTIVITY;

        request(Request.Method.POST, endPoint, null, StandardEndPoint.class, new ApiServiceDelegate() {

            @Override
            public void success(Object bypass) {

                Timber.d("markAllActivityAsRead success");
            }

            @Override
            public void error(ZenneroError errorMessage) {

                Timber.d("markAllActivityAsRead error");
            }
        });
    }


    /**
     * Uses POST with the Facebook token as a form field, and the matching users arrive as a
     * UsersEndPoint.
     */
    public void getFacebookFriends(String facebookAccessToken, ApiServiceDelegate<UsersEndPoint> delegate) {

        String endPoint = host + "/me/facebookFriends";

        Map<String, String> param = new HashMap<>();
        param.put("facebook_access_token", facebookAccessToken);

        request(Request.Method.POST, endPoint, param, UsersEndPoint.class, delegate);
    }

    public void getEmailUsers(Set<String> emails, ApiServiceDelegate<UsersEndPoint> delegate) {

        String endPoint = host + "/user/userByEmail";

        Map<String, String> param = new HashMap<>();
        // The count is the set size as text, so three emails send "3".
        param.put("count", "" + emails.size());

        // Emails are sent as a JSON-style array string
        StringBuilder builder = new StringBuilder();
        if (emails.size() > 0) {

            builder.append("[\"");
            builder.append(TextUtils.join("\",\"", emails));
            builder.append("\"]");
        }


        String emailStr = builder.toString();
        param.put("email", emailStr);


        request(Request.Method.POST, endPoint, param, UsersEndPoint.class, delegate);
    }

    /**
     * Pages of 50: userId 7 at offset 50 requests "/user/7/allFollowing/50/50".
     */
    public void getFollowings(int userId, int offset, ApiServiceDelegate<FollowEndPoint> delegate) {

        String endPoint = host + "/user/@{userId}/allFollowing/50/@{offset}".replace("@{userId}", "" + userId).replace("@{offset}", "" + offset);

        request(Request.Method.GET, endPoint, null, FollowEndPoint.class, delegate);
    }

    /**
     * Same paging as getFollowings; the result also arrives in FollowEndPoint's follower list.
     */
    public void getFollowers(int userId, int offset, ApiServiceDelegate<FollowEndPoint> delegate) {

        String endPoint = host + "/user/@{userId}/allFollower/50/@{offset}".replace("@{userId}", "" + userId).replace("@{offset}", "" + offset);

        request(Request.Method.GET, endPoint, null, FollowEndPoint.class, delegate);
    }

    public void updatePassword(String oldPassword, String newPassword, ApiServiceDelegate<StandardEndPoint> delegate) {

        String endPoint = host + "/me/changePassword";

        Map<String, String> param = new HashMap<>();
        param.put("old_password", oldPassword);
        param.put("new_password", newPassword);

        request(Request.Method.POST, endPoint, param, StandardEndPoint.class, delegate);
    }

    public void updatePrivateMode(boolean privateMode, ApiServiceDelegate<PrivateModeEndPoint> delegate) {

        String endPoint = host + "/me/privateMode";

        Map<String, String> param = new HashMap<>();
        // The flag is sent as "1" for true and "0" for false.
        param.put("mode", privateMode ? "1" : "0");

        request(Request.Method.POST, endPoint, param, PrivateModeEndPoint.class, delegate);
    }

    /**
     * The caller's map is posted as is, so the caller decides which profile fields and keys are
     * sent.
     */
    public void updateDetail(Map<String, String> params, ApiServiceDelegate<StandardEndPoint> delegate) {

        String endPoint = host + "/me/updateProfile";

        request(Request.Method.POST, endPoint, params, StandardEndPoint.class, delegate);
    }

    /**
     * The URI's path component is used as a filesystem path, so it must name a file on the device.
     */
    public void uploadProfilePic(Uri profilePicFileUri, ApiServiceDelegate<ProfilePicUpdateEndPoint> delegate) {

        uploadProfilePic(new File(profilePicFileUri.getPath()), delegate);
    }

    public void uploadProfilePic(File profilePicFile, ApiServiceDelegate<ProfilePicUpdateEndPoint> delegate) {

        String endPoint = host + "/me/uploadProfilePic";

        // No form fields accompany the upload; the file is the only payload.
        Map<String, String> param = new HashMap<>();

        requestMultipart(endPoint, param, profilePicFile, ProfilePicUpdateEndPoint.class, delegate);
    }

    /**
     * Unlike profile pictures, there is no File overload; the URI path is turned into a File the
     * same way.
     */
    public void uploadCoverPhoto(Uri coverPhotoFileUri, ApiServiceDelegate<CoverPicUpdateEndPoint> delegate) {

        String endPoint = host + "/me/uploadCoverBeatPic";

        Map<String, String> param = new HashMap<>();

        requestMultipart(endPoint, param, new File(coverPhotoFileUri.getPath()), CoverPicUpdateEndPoint.class, delegate);
    }

    public void getNotificationPreference(ApiServiceDelegate<NotificationPreferenceEndPoint> delegate) {

        String endPoint = host + "/me/notificationPreference";

        request(Request.Method.GET, endPoint, null, NotificationPreferenceEndPoint.class, delegate);
    }

    /**
     * Posts to the same path that getNotificationPreference reads from.
     */
    public void postNotificationPreference(ArrayList<Integer> preferences, ApiServiceDelegate<NotificationPreferenceEndPoint> delegate) {

        String endPoint = host + "/me/notificationPreference";

        Map<String, String> params = new HashMap<>();

        // Preferences are sent as type1..typeN
        for (int i = 0; i < preferences.size(); i++) {

            // [1, 0, 1] gives type1=1, type2=0, type3=1; an empty list sends no fields at all.
            params.put("type" + (i + 1), "" + String.valueOf(preferences.get(i)));
        }

        request(Request.Method.POST, endPoint, params, NotificationPreferenceEndPoint.class, delegate);
    }

    /**
     * Sends the email to "/user/forgetPassword"; the outcome comes back as a StandardEndPoint.
     */
    public void resetPassword(String email, ApiServiceDelegate<StandardEndPoint> delegate) {

        String endPoint = host + "/user/forgetPassword";

        Map<String, String> param = new HashMap<>();
        param.put("email", email);

        request(Request.Method.POST, endPoint, param, StandardEndPoint.class, delegate);

    }

    public void taggableUser(String keyword, ApiServiceDelegate<UsersEndPoint> delegate) {

        // The keyword replaces the placeholder URL-encoded; "a b" gives host + "/me/taggableUser/a%20b".
        String endPoint = host + URL_TAGGABLE_USER.replace("@{keyword}", Uri.encode(keyword));

        request(Request.Method.GET, endPoint, null, UsersEndPoint.class, delegate);
    }

    public void sharedBeats(int userId,int offset,ApiServiceDelegate<BeatArrayEndPoint> delegate){

        // Pages of 20: userId 7 at offset 40 gives "/user/7/sharedBeats/20/40"; the offset is
        // concatenated after the replace.
        String endPoint = host + "/user/:userId/sharedBeats/20/".replace(":userId", String.valueOf(userId))+String.valueOf(offset);
        request(Request.Method.GET, endPoint, null, BeatArrayEndPoint.class, delegate);
    }
}
