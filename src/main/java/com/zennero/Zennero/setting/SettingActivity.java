/*
 * A settings screen whose toolbar title and analytics screen name follow the framework fragment
 * back stack. onCreate adds the settings list once. onPreferenceStartFragment pushes a sub-page
 * onto the back stack, and Back or the up arrow pops it. The back stack listener restores the
 * title and reports the screen again once the stack is empty. getScreenName derives the screen
 * from the stack depth, so it stays correct after a re-creation.
 */
package com.zennero.Zennero.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.BaseActivity;

/**
 * Hosts the settings list, a framework PreferenceFragment, so it uses getFragmentManager(). A
 * preference that names a fragment (the notification settings) opens that fragment in place of
 * the list, and Back returns to the list.
 */
public class SettingActivity extends BaseActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject must follow setContentView because it looks the toolbar up in the inflated
        // layout, and setupToolbar must follow inject because it uses that field.
        setContentView(R.layout.activity_setting);
        ButterKnife.inject(this);
        setupToolbar();

        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settingContainer, new SettingFragment())
                    .commit();
        }

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back from a sub-page shows the list and its title again.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    // Resets the title that onPreferenceStartFragment took from the preference.
                    setTitle(R.string.settings);
                    GoogleAnalyzer.measureScreen(getScreenName());
                }
            }
        });
    }

    private void setupToolbar() {
        // getSupportActionBar below returns the action bar backed by the toolbar set here, so
        // these two calls must keep their order.
        setSupportActionBar(toolbar);
        setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called by the settings list when a preference with android:fragment is tapped.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // The class name comes from the preference's android:fragment attribute, and its extras
        // become the fragment's arguments.
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        // addToBackStack makes Back undo this replace and bring the list back.
        getFragmentManager().beginTransaction()
                .replace(R.id.settingContainer, fragment)
                .addToBackStack(null)
                .commit();
        if (pref.getTitle() != null) {
            setTitle(pref.getTitle());
        }
        // The back stack count changes only when the transaction runs, so the name is sent here.
        if (fragment instanceof NotificationSettingFragment) {
            GoogleAnalyzer.measureScreen(GoogleAnalyzer.kGAScreenAuthNotificationPreference);
        }
        // Returning true tells the settings list that the fragment change was handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The sub-page sits on the framework fragment back stack, which the support base class
        // does not pop, so it is popped here before the screen closes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaves a sub-page first, then the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // The notification settings are the only sub-page.
        return getFragmentManager().getBackStackEntryCount() > 0 ? GoogleAnalyzer.kGAScreenAuthNotificationPreference : GoogleAnalyzer.kGAScreenAuthSetting;
    }
}
