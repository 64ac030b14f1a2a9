/*
 * Hosts a ProfileFragment for a user, chosen either by the last path segment of the intent's data
 * URI or by the "user_id" extra. On a fresh start it adds the fragment to the content area; after
 * recreation it looks up the fragment the manager restored. Back presses go to the fragment first,
 * and the music player is paused only when the activity itself is leaving.
 */
package com.zennero.Zennero.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.fragment.ProfileFragment;

public class ViewUserProfileActivity extends StackActivity {

    private ProfileFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewuserprofile);
        getSupportActionBar().hide();

        // With neither extras nor data, no fragment is created and back presses fall through to
        // the default handling.
        if(getIntent().getExtras()!=null || getIntent().getData()!=null) {

            if (savedInstanceState == null) {
                Intent invitationIntent = getIntent();
                if (invitationIntent.getData() != null) {
                    String username = getInvitationName(invitationIntent.getData());
                    Slog.i(getClass(), "Username", username);

                    mainFragment = ProfileFragment.newInstance(username, true);
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();

                } else {
                    mainFragment = ProfileFragment.newInstance(getIntent().getExtras().getInt("user_id"));
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();

                }
            } else {
                // The fragment manager restores the fragment itself, so adding another here would
                // stack a duplicate.
                mainFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            }
        }
    }

    private String getInvitationName(Uri uri){
        String name;
        String uriString = uri.toString();
        Slog.i(getClass(), "Invitation uri", uriString);
        try {
            // split drops trailing empty strings, so "a/b/name/" still gives "name"; a string of
            // only slashes gives an empty array, and the index error is caught below, returning
            // null.
            String[] parts = uriString.split("/");
            name =  parts[parts.length - 1];
        }catch (Exception ex){
            Slog.exception(ex);
            name = null;
        }
        return name;
    }
@Override
    public void onBackPressed(){
        if(mainFragment!=null){
            // The fragment returns true when it handled the back press itself, in which case the
            // activity stays open.
            if (!mainFragment.onBackPressed()) {
                try {
                    BaseApplication.getInstance().getMusicPlayer().pause();
                } catch (Exception e) {
                    Slog.exception(e);
                }

                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
}
