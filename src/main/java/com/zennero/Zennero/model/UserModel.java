/*
 * Builds server paths for single users, follower and following lists, a beat's like and echo
 * lists, pending requests, friend lists, featured and explored people, and email lookups, then
 * sends each as a GET or POST through ServerRequestManager. Each request is registered with
 * addRequest, and its listener removes it from requests once a success arrives. On success the
 * listener pulls users from one key of the JSON object and calls clearData when the prefer-clean
 * flag is set. It then hands the list to the model's data-change listener, while failures and
 * credential updates go to the model's own handlers.
 */
package com.zennero.Zennero.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.ExploreUser;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Results reach onRequestReceived as a List<User>, except explorePeople, which delivers a
 * List<ExploreUser>.
 */
public class UserModel extends BaseModel<User> {


    /**
     * The @{...} placeholders are filled with String.replace, and list paths end in a slash so the
     * limit and offset can be appended as limit/offset.
     */
    private static final String URL_USER_VIEW_BY_ID = "/user/@{userId}";
    private static final String URL_USER_VIEW_BY_USERNAME = "/username/@{username}";
    private static final String URL_USER_FOLLOWER = "/user/@{userId}/allFollower/";
    private static final String URL_USER_FOLLOWING = "/user/@{userId}/allFollowing/";
    private static final String URL_USER_ECHO_BEAT = "/beat/@{beatId}/echoList/";
    private static final String URL_USER_LIKE_BEAT = "/beat/@{beatId}/likeList/";
    private static final String URL_ME_ACTIVE_REQUEST = "/me/activeRequest/";
    private static final String URL_ME_FACEBOOK_FRIENDS = "/me/facebookFriends/";
    private static final String URL_ME_NOT_FOLLOWED_FACEBOOK_FRIENDS = "/me/facebookFriendsNotFollow/";
    /**
     * Featured users use a fixed path that already carries its limit and offset, so nothing is
     * appended to it.
     */
    private static final String URL_USER_FEATURE = "/me/featureUsers/10/0";
    private static final String URL_USER_EXPLORE = "/explore/people/";
    private static final String URL_USER_EXIST_EMAIL = "/user/userByEmail";


    /**
     * Page size appended to every paged list path; explorePeople uses EXPLORE_DEFAULT_LIMIT unless
     * a limit is passed.
     */
    private static final int DEFAULT_LIMIT = 50;
    private static final int EXPLORE_DEFAULT_LIMIT = 10;


    /**
     * The listener receives every parsed result, and it may be null because each callback checks
     * for it before calling.
     */
    public UserModel(ModelDataChangeListener modelDataChangeListener) {
        setModelDataChangeListener(modelDataChangeListener);
    }

    /**
     * isArray false makes the listener parse the single element under the user key instead of
     * iterating an array.
     */
    public void downloadUserWithId(int userId) {
        String finalUrl = URL_USER_VIEW_BY_ID.replace("@{userId}", userId + "");
        setPreferCleanDataOnDataLoaded(true);
        commonUserModelGetCallHelper("user", finalUrl, false);
    }

    public void downloadUserWithUsername(String username) {
        String finalUrl = URL_USER_VIEW_BY_USERNAME.replace("@{username}", username + "");
        setPreferCleanDataOnDataLoaded(true);
        commonUserModelGetCallHelper("user", finalUrl, false);
    }

    /**
     * One-argument list loaders set the prefer-clean flag and start at offset 0, while the
     * two-argument forms leave the flag as it stands, so later pages should use them.
     */
    public void downloadUserFollowerList(int userId) {
        setPreferCleanDataOnDataLoaded(true);
        downloadUserFollowerList(userId, 0);
    }

    public void downloadUserFollowerList(int userId, int offset) {
        // For userId 42 and offset 50 this yields /user/42/allFollower/50/50, with the limit
        // before the offset.
        String finalUrl = URL_USER_FOLLOWER.replace("@{userId}", userId + "") + DEFAULT_LIMIT + "/" + offset;
        commonUserModelGetCallHelper("follower", finalUrl, true);
    }

    public void downloadUserFollowingList(int userId) {
        setPreferCleanDataOnDataLoaded(true);
        downloadUserFollowingList(userId, 0);
    }

    public void downloadUserFollowingList(int userId, int offset) {
        String finalUrl = URL_USER_FOLLOWING.replace("@{userId}", userId + "") + DEFAULT_LIMIT + "/" + offset;
        // The response array is read from the follower key, the same key the follower list uses.
        commonUserModelGetCallHelper("follower", finalUrl, true);
    }

    public void downloadLikedUser(int beatId) {
        setPreferCleanDataOnDataLoaded(true);
        downloadLikedUser(beatId, 0);
    }

    public void downloadLikedUser(int beatId, int offset) {
        String finalUrl = URL_USER_LIKE_BEAT.replace("@{beatId}", beatId + "") + DEFAULT_LIMIT + "/" + offset;
        commonUserModelGetCallHelper("user", finalUrl, true);
    }

    public void downloadEchoUser(int beatId) {
        setPreferCleanDataOnDataLoaded(true);
        downloadEchoUser(beatId, 0);
    }

    public void downloadEchoUser(int beatId, int offset) {
        String finalUrl = URL_USER_ECHO_BEAT.replace("@{beatId}", beatId + "") + DEFAULT_LIMIT + "/" + offset;
        commonUserModelGetCallHelper("user", finalUrl, true);
    }

    public void downloadUserActiveFollowerRequest() {
        setPreferCleanDataOnDataLoaded(true);
        downloadUserActiveFollowerRequest(0);
    }

    public void downloadUserActiveFollowerRequest(int offset) {
        // No id is substituted here; only the limit and offset are appended, giving
        // /me/activeRequest/50/0 for the first page.
        String finalUrl = URL_ME_ACTIVE_REQUEST + DEFAULT_LIMIT + "/" + offset;
        commonUserModelGetCallHelper("follower", finalUrl, true);
    }

    public void downloadUserFacebookFriends(String facebookAccessToken) {
        setPreferCleanDataOnDataLoaded(true);
        downloadUserFacebookFriends(facebookAccessToken, 0);
    }

    /**
     * Sent as a POST so the access token travels in the params, and a null token simply omits the
     * facebook_access_token field.
     */
    public void downloadUserFacebookFriends(String facebookAccessToken, int offset) {
        String finalUrl = URL_ME_FACEBOOK_FRIENDS + DEFAULT_LIMIT + "/" + offset;
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        if (facebookAccessToken != null) {
            params.put("facebook_access_token", facebookAccessToken);
        }
        commonUserModelPostCallHelper("user", params, finalUrl, true);
    }

    public void downloadUserNotFollowedFacebookFriends(String facebookAccessToken) {
        setPreferCleanDataOnDataLoaded(true);
        downloadUserNotFollowedFacebookFriends(facebookAccessToken, 0);
    }

    /**
     * Same request shape as downloadUserFacebookFriends; only the path differs.
     */
    public void downloadUserNotFollowedFacebookFriends(String facebookAccessToken, int offset) {
        String finalUrl = URL_ME_NOT_FOLLOWED_FACEBOOK_FRIENDS + DEFAULT_LIMIT + "/" + offset;
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        if (facebookAccessToken != null) {
            params.put("facebook_access_token", facebookAccessToken);
        }
        commonUserModelPostCallHelper("user", params, finalUrl, true);
    }

    public void downloadFeatureUser() {
        setPreferCleanDataOnDataLoaded(true);
        // There is no offset variant, so every call requests a clean reload.
        commonUserModelGetCallHelper("user", URL_USER_FEATURE, true);
    }

    /**
     * These overloads supply a null token and EXPLORE_DEFAULT_LIMIT.
     */
    public void explorePeople(List<Integer> excludesIds) {
        explorePeople(excludesIds, null);
    }

    public void explorePeople(List<Integer> excludesIds, String facebookAccessToken) {
        explorePeople(excludesIds, facebookAccessToken, EXPLORE_DEFAULT_LIMIT);
    }

    /**
     * This always sets the prefer-clean flag because there is no offset to page by, and the limit
     * is the only path segment, as in /explore/people/10.
     */
    public void explorePeople(List<Integer> excludesIds, String facebookAccessToken, int limit) {

        setPreferCleanDataOnDataLoaded(true);
        String finalUrl = URL_USER_EXPLORE + limit;
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        if (facebookAccessToken != null) {
            params.put("facebook_access_token", facebookAccessToken);
        }
        // Ids are sent as a JSON array string, so ids 3 and 7 become exclude_list=[3,7], and a
        // null or empty list sends no exclude_list at all.
        if (excludesIds != null && excludesIds.size() != 0) {
            Gson gson = new Gson();
            String excludeIdsJsonString = gson.toJson(excludesIds);
            params.put("exclude_list", excludeIdsJsonString);
            Slog.i(getClass(), "exclude ids in json :", params.map().get("exclude_list"));
        }

        // It builds its own listener instead of using privateOperationListenerCreator because
        // entries are parsed with ExploreUser.newExploreUser and the list holds ExploreUser.
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement response) {
                if (request != null) {
                    // Drops the finished request from the set that addRequest filled.
                    requests.remove(request);
                }

                List<ExploreUser> userReferences = new ArrayList<ExploreUser>();
                // A null or non-object response still reaches the listener, as an empty list.
                if (response != null && response.isJsonObject()) {
                    JsonObject jsonObject = response.getAsJsonObject();
                    JsonElement userObj = jsonObject.get("user");
                    if (userObj != null && userObj.isJsonArray()) {
                        JsonArray userArray = userObj.getAsJsonArray();
                        Iterator<JsonElement> userIterator = userArray.iterator();
                        while (userIterator.hasNext()) {
                            JsonElement data = userIterator.next();
                            ExploreUser userRef = ExploreUser.newExploreUser(data);
                            // Entries for which the factory returns null are skipped.
                            if (userRef != null) {
                                userReferences.add(userRef);
                            }
                        }
                    }
                    Slog.i(getClass(), "parsed user references", userReferences.size());

                }

                // Clearing happens only on success, after parsing and just before the new list is
                // handed over.
                if (isPreferCleanDataOnDataLoaded()) {
                    clearData();
                }

                if (getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request, userReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String message, String cause) {
                // Failure handling is shared with the model, and this path does not remove the
                // request from requests.
                UserModel.this.onOperationFail(request, errorCode, message, cause);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                // Forwarded unchanged to the model's own handler with both requests.
                UserModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };

        // The request is created and sent first, then registered with addRequest.
        ServerRequestManager.ServerRequest request = ServerRequestManager.postMethod(finalUrl, params, listener, true, true);
        addRequest(request);
    }

    /**
     * Emails go as a JSON array string plus their count, so two emails give count 2, and a null or
     * empty list sends only count 0.
     */
    public void downloadUserWithEmail(List<String> emails) {
        setPreferCleanDataOnDataLoaded(true);
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        if (emails != null && emails.size() > 0) {
            Gson gson = new Gson();
            String jsonEmails = gson.toJson(emails);

            params.put("email", jsonEmails);
            params.put("count", emails.size() + "");
        } else {
            params.put("count", 0 + "");
        }
        commonUserModelPostCallHelper("user", params, URL_USER_EXIST_EMAIL, true);
    }

    /**
     * Builds the standard parsing listener for responseKey and isArray, then issues the GET.
     */
    private void commonUserModelGetCallHelper(String responseKey, String url, boolean isArray) {
        NetworkOperationListener listener = privateOperationListenerCreator(responseKey, isArray);
        commonUserModelGetCallHelper(responseKey, url, listener);
    }

    /**
     * Registering the request lets the success path remove it again from requests.
     */
    private void commonUserModelGetCallHelper(String responseKey, String url, NetworkOperationListener listener) {
        ServerRequestManager.ServerRequest request = ServerRequestManager.getMethod(url, listener, true, true);
        addRequest(request);
    }

    private void commonUserModelPostCallHelper(String responseKey, ServerRequestManager.StringParams params, String url, boolean isArray) {
        NetworkOperationListener listener = privateOperationListenerCreator(responseKey, isArray);
        commonUserModelPostCallHelper(responseKey, params, url, listener);
    }

    private void commonUserModelPostCallHelper(String responseKey, ServerRequestManager.StringParams params, String url, NetworkOperationListener listener) {

        ServerRequestManager.ServerRequest request = ServerRequestManager.postMethod(url, params, listener, true, true);
        addRequest(request);
    }

    /**
     * Returns a listener that parses User entries from responseKey, as an array when isArray is
     * true or as a single element otherwise. Both parameters are final so the anonymous class can
     * capture them.
     */
    private NetworkOperationListener privateOperationListenerCreator(final String responseKey, final boolean isArray) {
        return new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement response) {
                if (request != null) {
                    requests.remove(request);
                }

                List<User> userReferences = new ArrayList<User>();
                if (response != null && response.isJsonObject()) {
                    JsonObject jsonObject = response.getAsJsonObject();
                    JsonElement userObj = jsonObject.get(responseKey);
                    // When isArray is true, a missing key or a non-array value yields an empty
                    // list.
                    if (isArray) {
                        if (userObj != null && userObj.isJsonArray()) {
                            JsonArray userArray = userObj.getAsJsonArray();
                            Iterator<JsonElement> userIterator = userArray.iterator();
                            while (userIterator.hasNext()) {
                                JsonElement data = userIterator.next();
                                User userRef = User.newUser(data);
                                if (userRef != null) {
                                    userReferences.add(userRef);
                                }
                            }
                        }
                    } else {
                        // The element is passed even when the key is missing, so User.newUser
                        // decides what a null element gives, and only a non-null result is added.
                        User userRef = User.newUser(userObj);
                        if (userRef != null) {
                            userReferences.add(userRef);
                        }
                    }
                    Slog.i(getClass(), "parsed user references", userReferences.size());

                }

                if (isPreferCleanDataOnDataLoaded()) {
                    clearData();
                }

                // The list is delivered even when empty, so callers can tell an empty page from a
                // failure.
                if (getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request, userReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String message, String cause) {
                UserModel.this.onOperationFail(request, errorCode, message, cause);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                UserModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };
    }
}
