package com.zennero.Zennero.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.TempBeatLoadingActivity;
import com.zennero.Zennero.composer.EasyCameraComposer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.core.Constraints;
import com.zennero.Zennero.events.AppUpdateAvailableEvent;
import com.zennero.Zennero.events.ProfileDataUpdatedEvent;
import com.zennero.Zennero.login.LoginActivity;
import com.zennero.Zennero.main.views.AuthProfileToolbarButton;
import com.zennero.Zennero.main.views.UnAuthProfileToolbarButton;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.search.SearchActivity;
import com.zennero.Zennero.update.VersionUpdateDialogFragment;
import com.zennero.Zennero.util.InstallManager;

/**
 * The main screen. A guest (kUnAuthPreview) sees the guest feed; a signed-in user sees the feed
 * and the discover tab. The toolbar holds the profile button of either mode, share and search (a
 * guest's share and sign-in open the sign-in screen). A push's extras or an invitation's username
 * open what they name.
 */
public class MainActivity extends BaseActivity {

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.tabs) PagerSlidingTabStrip tabs;
    @InjectView(R.id.pager) ViewPager pager;

    private boolean unAuthPreview;
    private View profileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        unAuthPreview = getIntent().getBooleanExtra(Constraints.kUnAuthPreview, false);

        setSupportActionBar(toolbar);
        int size = getResources().getDimensionPixelSize(R.dimen.toolbar_height) * 2 / 3;
        profileButton = unAuthPreview ? new UnAuthProfileToolbarButton(this) : new AuthProfileToolbarButton(this);
        toolbar.addView(profileButton, new Toolbar.LayoutParams(size, size, Gravity.END));

        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        tabs.setVisibility(unAuthPreview ? View.GONE : View.VISIBLE);

        AppController.getInstance().getEventBus().register(this);
        // The version check answers with an event, so it starts once this screen listens.
        if (savedInstanceState == null) {
            new InstallManager(this);
        }
        if (getIntent().hasExtra("activity_type_id")) {
            openFromPush(getIntent().getExtras());
        } else if (getIntent().getStringExtra("targetUsername") != null) {
            AuthProfileActivity.startMeWithUsername(this, getIntent().getStringExtra("targetUsername"));
        }
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * A promoted beat or user opens that beat or profile, a plain announcement or a friend's new
     * beat stays on the feed, the rest open the activity feed.
     */
    private void openFromPush(Bundle extras) {
        String type = extras.getString("activity_type_id");
        String promoBeatId = extras.getString("promo_beat_id");
        String promoUserId = extras.getString("promo_user_id");
        if ("11".equals(type)) {
            if (promoBeatId != null && !promoBeatId.isEmpty()) {
                TempBeatLoadingActivity.startMeWithBeatId(this, Integer.parseInt(promoBeatId));
            } else if (promoUserId != null && !promoUserId.isEmpty()) {
                AuthProfileActivity.startMeWithUserId(this, Integer.parseInt(promoUserId));
            }
        } else if (!"10".equals(type) && !"12".equals(type)) {
            AuthProfileActivity.startMeWithActivity(this);
        }
    }

    public void onEvent(AppUpdateAvailableEvent event) {
        VersionUpdateDialogFragment.newInstance(event.latestVersionCode, event.changeLog, event.forceUpdate)
                .show(getSupportFragmentManager(), "update");
    }

    public void onEvent(ProfileDataUpdatedEvent event) {
        if (profileButton instanceof AuthProfileToolbarButton) {
            ((AuthProfileToolbarButton) profileButton).updateProfilePic();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_search).setVisible(!unAuthPreview);
        menu.findItem(R.id.action_signin).setVisible(unAuthPreview);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String category = unAuthPreview ? "Unauth Main" : "Auth Main";
        switch (item.getItemId()) {
            case R.id.action_search:
                GoogleAnalyzer.createEvent(category, "Press Search Button");
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_share:
                GoogleAnalyzer.createEvent(category, "Press Share Button");
                startActivity(new Intent(this, unAuthPreview ? LoginActivity.class : EasyCameraComposer.class));
                return true;
            case R.id.action_signin:
                GoogleAnalyzer.createEvent(category, "Press Signin Button");
                startActivity(new Intent(this, LoginActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The older lists hide the toolbar while scrolling down and bring it back on scrolling up.
     */
    public void onScrollDown() {
        hideActionControl();
    }

    public void onScrollUp() {
        showActionControl();
    }

    public void showActionControl() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideActionControl() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return unAuthPreview ? "Unauth Main" : "Auth Main";
    }

    class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? BeatListFragment.newInstance(unAuthPreview) : new DiscoverFragment();
        }

        @Override
        public int getCount() {
            return unAuthPreview ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.main_tab_beats : R.string.main_tab_discover);
        }
    }
}
