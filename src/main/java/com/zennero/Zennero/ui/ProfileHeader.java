/*
 * A profile header that shows a user's picture, cover image and name above a pager holding a stat
 * fragment and a description fragment. setUser fills the views and chooses one or two pages
 * depending on whether the user has a description. It also pushes the user into the fragments the
 * pager has already created. Swiping between pages fades a black backdrop and swaps the dot
 * indicators. setScrollOffset shifts the header vertically and fades the stat container, and
 * onLayout reapplies that shift after each layout pass.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.FollowerActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.fragment.ProfileHeaderDescription;
import com.zennero.Zennero.fragment.ProfileHeaderStat;
import com.zennero.Zennero.unit.FollowStatus;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;

public class ProfileHeader extends LinearLayout{

    /**
     * mScrollOffset is the last vertical shift set by setScrollOffset. mRight and mBottom cache
     * the edges from the last layout, and setOffset uses mRight.
     */
    private int mImageOffset, mScrollOffset, mRight, mBottom;
    /**
     * Fraction of the header height that has been scrolled away, used to fade the stat container.
     */
    private float mScrimDarkness;

    private User user;
    private ViewPager viewPager;
    private ProfilePicView profilePic;
    private ImageView coverBeatPic;
    private TextView username;
    private LinearLayout mProfileBlackBg;
    private ProfileSlidePagerAdapter slidePA;
    private ViewGroup container;
    private LinearLayout indicatorGroups;
    private ImageView indicator1, indicator2;



    /**
     * Each constructor takes a FragmentManager because init builds the pager adapter with it.
     */
    public ProfileHeader(Context context, FragmentManager fm) {
        super(context);
        init(fm);
    }

    public ProfileHeader(Context context, AttributeSet attrs, FragmentManager fm) {
        super(context, attrs);
        init(fm);
    }

    public ProfileHeader(Context context, AttributeSet attrs, int defStyle, FragmentManager fm) {
        super(context, attrs, defStyle);
        init(fm);
    }

    private void init(FragmentManager fragmentManager){
        inflate(getContext(), R.layout.profile_list_header, this);
        profilePic = (ProfilePicView) findViewById(R.id.profile_pic);
        coverBeatPic = (ImageView) findViewById(R.id.cover_beat_pic);
        username = (TextView) findViewById(R.id.username);
        mProfileBlackBg = (LinearLayout) findViewById(R.id.profile_header_linearlayout);

        viewPager = (ViewPager)findViewById(R.id.profile_stat_pager);
        container = (ViewGroup)findViewById(R.id.profile_stat_container);
        indicatorGroups = (LinearLayout) findViewById(R.id.page_control_indicator_group);
        indicator1 = (ImageView) findViewById(R.id.page_control_indicator1);
        indicator2 = (ImageView) findViewById(R.id.page_control_indicator2);
        // The indicators stay hidden until setUser finds a description and enables the second
        // page.
        indicatorGroups.setVisibility(View.INVISIBLE);

        slidePA = new ProfileSlidePagerAdapter(fragmentManager);
        viewPager.setAdapter(slidePA);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Fade the black background in and out while swiping between pages
                if (position == 0) {
                    // At position 0 the alpha rises with the offset, so halfway to the second page
                    // it is 230 × 0.5 = 115. At position 1 it falls again, so the backdrop is
                    // darkest (230) while the description page is shown.
                    mProfileBlackBg.setBackgroundColor(Color.argb((int) (230f * positionOffset), 0, 0, 0));
                } else {
                    mProfileBlackBg.setBackgroundColor(Color.argb((int) (230f - 230f * positionOffset), 0, 0, 0));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot for the selected page. At most two pages exist, so any
                // position other than 0 is the second page.
                if(position==0){
                    indicator1.setImageDrawable(getResources().getDrawable(R.drawable.page_control_indicator_on));
                    indicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_control_indicator_off));
                }else{
                    indicator1.setImageDrawable(getResources().getDrawable(R.drawable.page_control_indicator_off));
                    indicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_control_indicator_on));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }});
    }

    /**
     * A null user is stored, but every view is left as it was.
     */
    public void setUser(User user){
        this.user = user;
        if(user!=null){
            profilePic.setProfilePic(user.getProfilePicUrl(), user.isVerified());
            ImageLoader.getInstance().displayImage(user.getProfileCoverBeatUrl(), coverBeatPic, CommonUtils.getDefaultDisplayImageOptions());

            username.setText(user.getUsername());
            // A non-empty description adds the second page and shows the indicators. Otherwise
            // only the stat page is counted.
            if(user.getUserDescription()!=null&&!user.getUserDescription().isEmpty()){
                slidePA.setDisplayCount(2);
                indicatorGroups.setVisibility(View.VISIBLE);
            }else{
                slidePA.setDisplayCount(1);
                indicatorGroups.setVisibility(View.INVISIBLE);
            }
            // Refreshes any fragments already created, and notifyDataSetChanged then makes the
            // pager pick up the new page count.
            slidePA.updateFragmentContain(user);
            viewPager.invalidate();
            slidePA.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mRight = r;
        mBottom = b;
        // Layout resets the view's position, so a nonzero scroll offset is reapplied by moving the
        // view from its laid-out top back to mScrollOffset.
        if (mScrollOffset != 0)
            offsetTopAndBottom(mScrollOffset - getTop());
    }

    /**
     * Lays the header out with a height interpolated from 240dp at offset 0 down to 0 at offset 1;
     * for example, 0.25 gives 180dp in pixels. The width comes from mRight, which is set by an
     * earlier onLayout.
     */
    public void setOffset(float offset){
        float offsetHeight = interpolate(CommonUtils.DpToPx(240), 0, offset);
        Slog.i(getClass(), "LAYOUT", offset, ", ", offsetHeight);
        layout(0, 0, mRight, (int)offsetHeight);
        postInvalidate();
    }

    /**
     * Linear blend: progress 0 returns startValue and progress 1 returns endValue.
     */
    private static float interpolate(float startValue, float endValue, float progress){
        return (endValue - startValue) * progress + startValue;
    }

    /**
     * Acts only when the offset changes. For example, an offset of -120 on a header 480 pixels
     * tall gives a darkness of 0.25, so the container alpha becomes 0.75 and the view is moved so
     * its top sits at -120.
     */
    public void setScrollOffset(int offset) {
        if (offset != mScrollOffset) {
            mScrollOffset = offset;
            mImageOffset = -offset / 2;
            mScrimDarkness = Math.abs((float) offset / getHeight());
            offsetTopAndBottom(offset - getTop());
            container.setAlpha(1 - mScrimDarkness);
        }
    }

    /**
     * Keeps at most one stat fragment and one description fragment and reuses them across getItem
     * calls, so updateFragmentContain can refresh them in place.
     */
    private class ProfileSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set to 1 or 2 by setUser and returned from getCount.
         */
        private int displayCount = 1;
        private ProfileHeaderStat statFragment = null;
        private ProfileHeaderDescription descrFragment = null;

        public ProfileSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments that have not been created yet are skipped. getItem hands them the header's
         * user when they are built.
         */
        public void updateFragmentContain(User user){
            if(statFragment!=null){
                statFragment.setDisplayingUser(ProfileHeader.this.user);
                statFragment.updateView();
                if(user!=null){
                    // The follower and following counts become clickable in any of these cases:
                    // the profile is public, the private account has accepted this viewer, the
                    // status is self, or the id matches the signed-in user. In all other cases
                    // both listeners are cleared.
                    if( (FollowStatus.FOLLOW_STATUS_ACCEPTED_KEY.equalsIgnoreCase(user.getFollowingStatus()) &&user.isPrivateMode()) ||
                            (!user.isPrivateMode()) || (FollowStatus.FOLLOW_STATUS_SELF_KEY.equalsIgnoreCase(user.getFollowingStatus())) ||
                            (user.getUserId()== BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId())
                            ){
                        // 2 opens the follower list, 1 the following list
                        statFragment.setCustomClickListener(new OnStatClick(user.getUserId(), 2, user.getNumberOfFollower()),
                                new OnStatClick(user.getUserId(), 1, user.getNumberOfFollowing()));
                    }else{
                        statFragment.setCustomClickListener(null, null);
                    }
                }else{
                    statFragment.setCustomClickListener(null, null);
                }
            }
            if(descrFragment!=null){
                descrFragment.setDisplayingUser(user);
                descrFragment.updateView();
            }
        }

        public void setDisplayCount(int numberOfPage){
            this.displayCount = numberOfPage;
        }

        /**
         * Position 1 is the description page. Every other position, including 0, is the stat page.
         * Each call reattaches the header's current user.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment f;
            switch(i){
                case 1:
                    if(descrFragment==null){
                        descrFragment = new ProfileHeaderDescription();
                    }
                    f = descrFragment;
                    descrFragment.setDisplayingUser(ProfileHeader.this.user);
                    break;
                default:
                    if(statFragment==null){
                        statFragment = new ProfileHeaderStat();
                    }
                    f = statFragment;
                    statFragment.setDisplayingUser(ProfileHeader.this.user);
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return displayCount;
        }
    }

    /**
     * Click listener for a stat count. It opens FollowerActivity with the user id, which list to
     * show (2 or 1, as the note above says) and the count.
     */
    public class OnStatClick implements OnClickListener{

        private final int user_id, follow_status, follow_count;

        public OnStatClick(int user_id, int follow_status, int follow_count){
            this.user_id = user_id;
            this.follow_status = follow_status;
            this.follow_count = follow_count;
        }

        @Override
        public void onClick(View view) {
            // A count of zero or less opens nothing.
            if(follow_count>0){
                Intent intent = new Intent(getContext(), FollowerActivity.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("follow_status", follow_status);
                intent.putExtra("follow_count", follow_count);
                getContext().startActivity(intent);
            }
        }

    }
}
