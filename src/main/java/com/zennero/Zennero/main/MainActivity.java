package com.zennero.Zennero.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.zennero.Zennero.R;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.core.Constraints;
import com.zennero.Zennero.main.views.AuthProfileToolbarButton;
import com.zennero.Zennero.main.views.UnAuthProfileToolbarButton;

/**
 * The main screen. A guest (kUnAuthPreview) sees the guest feed; a signed-in user sees the feed
 * and the discover tab. The toolbar holds the profile button of either mode.
 */
public class MainActivity extends BaseActivity {

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.tabs) PagerSlidingTabStrip tabs;
    @InjectView(R.id.pager) ViewPager pager;

    private boolean unAuthPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        unAuthPreview = getIntent().getBooleanExtra(Constraints.kUnAuthPreview, false);

        setSupportActionBar(toolbar);
        int size = getResources().getDimensionPixelSize(R.dimen.toolbar_height) * 2 / 3;
        View profileButton = unAuthPreview ? new UnAuthProfileToolbarButton(this) : new AuthProfileToolbarButton(this);
        toolbar.addView(profileButton, new Toolbar.LayoutParams(size, size, Gravity.END));

        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        tabs.setVisibility(unAuthPreview ? View.GONE : View.VISIBLE);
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
