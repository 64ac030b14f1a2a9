/*
 * Fetches the user of a Facebook session asynchronously with a Graph "me" request and passes it to
 * a callback. getFacebookEmail builds on getGraphUser. When the user arrives, it passes the email
 * property and then the same user to one Callback. Both overloads therefore run, in that order, on
 * every completion.
 */
package com.zennero.Zennero.util;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

/**
 * Reads the Facebook user of an open session.
 */
public class FacebookManager {

    public interface FBUserCallback {
        /**
         * The user is null when the request failed.
         */
        void onResponse(GraphUser user);
    }

    /**
     * Hears the user's email first, then the user.
     */
    public static class Callback implements FBUserCallback {
        public void onResponse(String email) {
        }

        @Override
        public void onResponse(GraphUser user) {
        }
    }

    public static void getGraphUser(Session session, final FBUserCallback callback) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // Forwards the user exactly as received; the Response is not inspected here.
                callback.onResponse(user);
            }
        }).executeAsync();
    }

    /**
     * The email is null when the request failed or the user gives none.
     */
    public static void getFacebookEmail(Session session, final Callback callback) {
        getGraphUser(session, new FBUserCallback() {
            @Override
            public void onResponse(GraphUser user) {
                callback.onResponse(user != null ? (String) user.getProperty("email") : null);
                callback.onResponse(user);
            }
        });
    }
}
