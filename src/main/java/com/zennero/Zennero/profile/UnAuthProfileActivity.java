/*
 * Shows the profile screen for a user who is not signed in. onCreate sets the layout, binds views,
 * installs the toolbar as the action bar and records a screen view. Both sign-in buttons record
 * the same analytics event and open LoginActivity. The done menu item closes the screen, and every
 * other menu item goes to the base class.
 */
package com.zennero.Zennero.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.login.LoginActivity;

public class UnAuthProfileActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_auth_profile);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout; setupToolBar relies on toolbar being set by this call.
        ButterKnife.inject(this);
        setupToolBar();
        GoogleAnalyzer.measureScreen(getScreenName());
    }

    private void setupToolBar() {
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.signInButton)
    public void signInButtonClick() {
        GoogleAnalyzer.createEvent(getScreenName(), "Press Signin Button");
        Intent loginIntent = new Intent(UnAuthProfileActivity.this, LoginActivity.class);
        startActivity(loginIntent);
    }

    @OnClick(R.id.bigSignInButton)
    public void bigSignInButtonClick() {
        // Same event label and same destination as signInButtonClick, so analytics records a press
        // on either button the same way.
        GoogleAnalyzer.createEvent(getScreenName(), "Press Signin Button");
        Intent loginIntent = new Intent(UnAuthProfileActivity.this, LoginActivity.class);
        startActivity(loginIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_un_auth_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        if (id == R.id.action_done) {
            finish();
            handled = true;
        }

        // Any item other than done falls through to the superclass, so its own handling still
        // runs.
        if (!handled) {
            handled =super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected String getScreenName() {
        // The same name labels both the screen measurement in onCreate and the button-press
        // events.
        return "Unauth Profile";
    }
}
