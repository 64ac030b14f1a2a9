/*
 * Header for a profile page that shows the user's picture, cover image and name, a two-page pager
 * with stats and description, and settings and tab controls reserved for the signed-in user's own
 * profile. The (Context, User) constructor is the only one that inflates the layout and binds the
 * views. setUser loads the images, sets the name, builds a new pager adapter when handed a
 * different User object, and toggles the controls. Tab clicks go to an optional delegate, and the
 * settings click opens the settings screen. The adapter builds its pages from the user field as it
 * stands when each page is created.
 */
package com.zennero.Zennero.profile.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.profile.UserDescriptionFragment;
import com.zennero.Zennero.profile.UserStatFragment;
import com.zennero.Zennero.setting.SettingActivity;
import com.zennero.Zennero.unit.User;
import com.squareup.picasso.Picasso;

public class ProfileHeader extends RelativeLayout {

    /**
     * Receives the two tab clicks; with no delegate set, clicks on the tabs do nothing.
     */
    public interface ProfileHeaderDelegate{
        void didSelectBeatsTab();
        void didSelectActivityTab();
    }

    @InjectView(R.id.profile_image)
    ImageView profilePic;
    @InjectView(R.id.username)
    TextView username;
    @InjectView(R.id.settingButton)
    View settingButton;
    @InjectView(R.id.tabs)
    View tabs;
    @InjectView(R.id.redDot)
    ImageView redDot;
    @InjectView(R.id.coverPic)
    ImageView coverPic;
    @InjectView(R.id.userInfoPager)
    ViewPager userInfoPager;

    private ProfileHeaderDelegate delegate;
    /**
     * Read by UserStatAdapter each time it creates a page, so pages reflect whichever user was
     * current at that moment.
     */
    User user;

    /**
     * The only constructor that inflates and binds; the others leave every view field null.
     */
    public ProfileHeader(Context context, User user) {
        super(context);
        init(user);
    }

    public ProfileHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * setUser runs before the two visibility lines, so even for the signed-in user's own profile
     * the settings button and tabs start hidden until setUser is called again.
     */
    private void init(User user){
        inflate(getContext(), R.layout.view_profile_header, this);
        ButterKnife.inject(this);
        setUser(user);
        settingButton.setVisibility(INVISIBLE);
        tabs.setVisibility(GONE);
    }

    /**
     * The pager only gets an adapter when the context is an AuthProfileActivity; in any other
     * activity it stays empty.
     */
    private void setupViewPager() {
        Activity act = (Activity) getContext();
        if(act instanceof AuthProfileActivity) {
            userInfoPager.setAdapter(new UserStatAdapter(((AuthProfileActivity) act).getSupportFragmentManager()));
            // A header rebound while out of its list skips the pages until its next measure.
            userInfoPager.requestLayout();
            // Replaces any earlier listener, so each selected page logs exactly one analytics
            // event.
            userInfoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    GoogleAnalyzer.createEvent("Auth Profile", "Swipe Description View");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * A null user is ignored and the previous state kept. Each call reloads both images; a fresh
     * pager adapter comes only with another user object, so a rebind keeps the pages as they are
     * (e.g. a follow just made). Settings and tab visibility are left untouched when nobody is
     * signed in.
     */
    public void setUser(User user) {
        if(user != null){
            // Compares references, not contents, so the same user parsed again into a new object
            // still counts as changed and gets a new adapter.
            boolean changed = user != this.user;
            this.user = user;
            Picasso.with(getContext()).load(user.getProfilePicUrl()).fit().centerCrop().into(profilePic);
            username.setText(user.getDisplayUsername());
            Picasso.with(getContext()).load(user.getProfileCoverBeatUrl()).fit().centerCrop().into(coverPic);
            if (changed) setupViewPager();
            if (SBUser.currentUser() != null) {
                if (user.getUserId() != SBUser.currentUser().getUserId()) {
                    settingButton.setVisibility(INVISIBLE);
                    tabs.setVisibility(GONE);
                } else {
                    settingButton.setVisibility(VISIBLE);
                    tabs.setVisibility(VISIBLE);
                    // The red dot follows the signed-in user's new-activity flag, and is refreshed
                    // only on their own profile.
                    if(SBUser.currentUser().containsNewActivity()){
                        showRedDot();
                    }else {
                        hideRedDot();
                    }
                }
            }
        }
    }

    public void showRedDot(){
        redDot.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the dot's space in the layout, so showing and hiding it does not shift
     * nearby views.
     */
    public void hideRedDot(){
        redDot.setVisibility(View.INVISIBLE);
    }

    public void setDelegate(ProfileHeaderDelegate delegate){
        this.delegate = delegate;
    }

    @OnClick(R.id.beatsTabButton)
    public void beatsTabButtonClick(View v){
        if(delegate != null){
            delegate.didSelectBeatsTab();
        }
    }

    @OnClick(R.id.activityTabButton)
    public void activityTabButtonClick(View v){
        if(delegate != null){
            delegate.didSelectActivityTab();
        }
    }

    @OnClick(R.id.settingButton)
    public void settingButtonClick(View v){
        GoogleAnalyzer.createEvent("Auth Profile", "Press Setting Button");
        Intent intent = new Intent(getContext(), SettingActivity.class);
        // Started from the header's own context, which setupViewPager already expects to be an
        // Activity.
        getContext().startActivity(intent);
    }

    /**
     * Pages are removed with the adapter they belong to, so each new adapter makes them again
     * from the user it was given.
     */
    class UserStatAdapter extends FragmentStatePagerAdapter{

        public UserStatAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives the stats fragment with the user passed as JSON, and position 1 gives
         * the description; getCount keeps requests to these two positions, so the null result is
         * never reached.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                // Serialising the user into the arguments lets the fragment rebuild its counts
                // from its arguments alone when it is recreated.
                fragment = UserStatFragment.newInstance(new Gson().toJson(user));
            }else if (position == 1){
                fragment = UserDescriptionFragment.newInstance(user.getUserDescription());
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
