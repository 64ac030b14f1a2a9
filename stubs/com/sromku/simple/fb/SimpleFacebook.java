// Stand-in for simple-fb's SimpleFacebook (com.sromku.simple.fb is not served).
// Sign-in is not rebuilt: login() signs in the account the run sets with setAccount(), or fails with none set.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimpleFacebook {

    private static final String TAG = "SimpleFacebook";

    /** The Facebook account a run provides: its token, profile fields and granted permissions. */
    private static final class Account {
        final String accessToken;
        final String id;
        final String name;
        final String email;
        final String pictureUrl;
        final List<String> grantedPermissions;

        Account(String accessToken, String id, String name, String email, String pictureUrl,
                List<String> grantedPermissions) {
            this.accessToken = accessToken;
            this.id = id;
            this.name = name;
            this.email = email;
            this.pictureUrl = pictureUrl;
            this.grantedPermissions = grantedPermissions;
        }
    }

    /** The signed-in session; callers only read its access token. */
    public static final class Session {
        private final String accessToken;

        Session(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    private static SimpleFacebook instance;
    private static Account account;
    private static Session session;

    private SimpleFacebook() {
    }

    /**
     * Sets the Facebook account that login() signs in: its access token, profile fields (any may
     * be null) and granted permission names such as "user_friends". Signs out a current session.
     */
    public static synchronized void setAccount(String accessToken, String id, String name, String email,
                                               String pictureUrl, String... grantedPermissions) {
        if (accessToken == null || accessToken.length() == 0) {
            throw new IllegalArgumentException("accessToken must not be empty; use clearAccount()");
        }
        List<String> permissions = grantedPermissions == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(grantedPermissions)));
        account = new Account(accessToken, id, name, email, pictureUrl, permissions);
        session = null;
    }

    /** Removes the run's account and signs out, so a later login() fails. */
    public static synchronized void clearAccount() {
        account = null;
        session = null;
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    /** The instance made by getInstance(Activity), or null if there is none yet. */
    public static synchronized SimpleFacebook getInstance() {
        return instance;
    }

    public boolean isLogin() {
        synchronized (SimpleFacebook.class) {
            return session != null;
        }
    }

    public Session getSession() {
        synchronized (SimpleFacebook.class) {
            return session;
        }
    }

    public List<String> getGrantedPermissions() {
        synchronized (SimpleFacebook.class) {
            if (session == null || account == null) {
                return new ArrayList<String>();
            }
            return new ArrayList<String>(account.grantedPermissions);
        }
    }

    public void login(OnLoginListener listener) {
        Session opened;
        synchronized (SimpleFacebook.class) {
            if (account != null) {
                session = new Session(account.accessToken);
            }
            opened = session;
        }
        if (listener == null) {
            return;
        }
        if (opened != null) {
            listener.onLogin();
        } else {
            Log.i(TAG, "login failed: no Facebook account set for this run");
            listener.onFail("No Facebook account is available to sign in");
        }
    }

    public void logout(OnLogoutListener listener) {
        synchronized (SimpleFacebook.class) {
            session = null;
        }
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        Account signedIn;
        synchronized (SimpleFacebook.class) {
            signedIn = session != null ? account : null;
        }
        if (listener == null) {
            return;
        }
        if (signedIn == null) {
            listener.onFail("You are not logged in");
            return;
        }
        boolean all = properties == null;
        listener.onComplete(new Profile(
                all || properties.contains("id") ? signedIn.id : null,
                all || properties.contains("name") ? signedIn.name : null,
                all || properties.contains("email") ? signedIn.email : null,
                all || properties.contains("picture") ? signedIn.pictureUrl : null));
    }

    /** No login screen is opened, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is held per activity, so there is nothing to let go of; the session stays. */
    public void clean() {
    }
}
