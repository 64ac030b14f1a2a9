/*
 * Launch screen that decides how MainActivity starts and then finishes itself on every route. With
 * no current SBUser it opens MainActivity in preview mode (kUnAuthPreview true). For a signed-in
 * user, intent extras containing activity_type_id are forwarded to MainActivity whole; otherwise
 * any data URI is reduced to its last path segment and passed as targetUsername.
 */
package com.zennero.Zennero.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.network.SBUser;

import java.util.Arrays;

import timber.log.Timber;

public class Init extends BaseActivity {

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        if (SBUser.currentUser() == null) {
            Intent intent = new Intent(Init.this, MainActivity.class);
            intent.putExtra("kUnAuthPreview", true);
            startActivity(intent);
            finish();
        } else {
            actionAfterSuccessLogin();
        }
    }

    /**
     * Takes the text after the last slash: "a/b/c" gives "c", and since split drops trailing empty
     * strings "a/b/" gives "b". A URI of just "/" splits to an empty array, index -1 throws, and
     * null is returned.
     */
    private String getInvitationLink(Uri uri) {
        String result = null;
        String url = uri.toString();
        Timber.i("Invitation uri", url);
        try {
            String[] parts = url.split("/");
            result = parts[parts.length - 1];
        } catch (Exception e) {
            Timber.e(e, "Error in parsing invitation uri %s", uri);
        }
        return result;
    }

    private void actionAfterSuccessLogin() {
        // Every extra key is logged before routing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (Object key : Arrays.asList(extras.keySet().toArray()))
                Timber.i(key.toString());
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("activity_type_id"))
            startMainActivityWithTypedIntent(getIntent().getExtras());
        else
            startMainActivityWithCheckInvitationLink();
    }

    private void startMainActivityWithTypedIntent(Bundle extras) {
        if (extras.containsKey("activity_type_id")) {
            // NEW_TASK with CLEAR_TOP closes activities above an existing MainActivity in its
            // task; all extras are forwarded, and the kUnAuthPreview put afterwards overrides any
            // extra of that key.
            Intent intent = new Intent(Init.this, MainActivity.class).putExtras(extras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("kUnAuthPreview", false);
            startActivity(intent);
            finish();
        } else
            startMainActivityWithCheckInvitationLink();
    }

    private void startMainActivityWithCheckInvitationLink() {
        Intent intent = new Intent(Init.this, MainActivity.class);
        intent.putExtra("kUnAuthPreview", false);
        // Without a data URI no targetUsername extra is added.
        if (getIntent().getData() != null) {
            String targetUsername = getInvitationLink(getIntent().getData());
            intent.putExtra("targetUsername", targetUsername);
        }
        startActivity(intent);
        finish();
    }
}
