package com.zennero.Zennero.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.BaseActivity;
import com.sromku.simple.fb.SimpleFacebook;

/**
 * Finds friends to follow or invite: contacts (tab 0) and Facebook friends (tab 1). Activity
 * results go on to SimpleFacebook, so a Facebook login started from the Facebook tab can finish.
 */
public class AuthFindInviteFriendsActivity extends BaseActivity {

    @InjectView(R.id.pager) ViewPager pager;
    @InjectView(R.id.tabs) PagerSlidingTabStrip tabs;
    @InjectView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_find_invite_friends);
        ButterKnife.inject(this);

        setupToolbar();
        setupViewPager();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        setTitle(R.string.find_friends);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViewPager() {
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        // Must follow setAdapter, because the strip reads its tabs from the adapter.
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GoogleAnalyzer.measureScreen(screenNameForTab(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so SimpleFacebook can finish its login flow and call onLogin.
        SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return screenNameForTab(pager.getCurrentItem());
    }

    private String screenNameForTab(int position) {
        // Page index matches the TABS order, with 0 being contacts.
        return position == 0 ? GoogleAnalyzer.kGAScreenAuthFindContactFriends : GoogleAnalyzer.kGAScreenAuthFindFacebookFriends;
    }

    /**
     * Pages are created once per position by FragmentPagerAdapter and then reused.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        public final String[] TABS = {getString(R.string.title_contact1).toUpperCase(), getString(R.string.facebook_contact_facebook_friends).toUpperCase()};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = new AuthFindContactFriendsFragment();
            } else {
                fragment = new AuthFindFacebookFriendsFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }
    }
}
