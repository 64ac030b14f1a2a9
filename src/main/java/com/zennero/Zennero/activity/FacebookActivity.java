package com.zennero.Zennero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

/**
 * Opens the active Facebook session, asking the user to sign in to Facebook when it is not open,
 * and finishes with RESULT_OK once Session.getActiveSession() is open, RESULT_CANCELED when it
 * closes instead.
 */
public class FacebookActivity extends Activity {

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                setResult(RESULT_OK);
                finish();
            } else if (state.isClosed()) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.openActiveSession(this, true, Arrays.asList("email", "user_friends"), callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
