/*
 * Shows a user's beat, following and follower counts in a profile header, together with a follow
 * pill bound to the same user. The owner stores the user with setDisplayingUser and then calls
 * updateView, which writes the counts into the text views. onCreateView finds those views and
 * calls updateView once, so a user set before the view exists is drawn straight away. updateView
 * writes to the views without null checks, so when a user is set it must run only after
 * onCreateView. setCustomClickListener attaches handlers to the two follow counts, but only once
 * the views exist.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.ui.PillFollow;
import com.zennero.Zennero.unit.User;

public class ProfileHeaderStat extends Fragment {

    private User displayingUser;
    private TextView beatCount;
    private TextView followingCount;
    private TextView followerCount;
    private PillFollow pillFollow;

    /**
     * Only stores the user. Call updateView afterwards to refresh a view that already exists.
     */
    public void setDisplayingUser(User displayingUser) {
        this.displayingUser = displayingUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_list_header_fragment_stat, container, false);
        beatCount = (TextView)rootView.findViewById(R.id.beat_count);
        followingCount = (TextView)rootView.findViewById(R.id.following_count);
        followerCount = (TextView)rootView.findViewById(R.id.follower_count);
        pillFollow = (PillFollow) rootView.findViewById(R.id.pillFollow);

        // Fills the counts if a user was set before the view was created. Otherwise the layout's
        // own texts stay.
        updateView();
        return rootView;
    }

    /**
     * Does nothing while the view is not yet created, because the fields are still null then. The
     * listeners are not kept to be applied later.
     */
    public void setCustomClickListener(View.OnClickListener followerCountListener, View.OnClickListener followingCountListener) {
        if (followerCount != null) {
            followerCount.setOnClickListener(followerCountListener);
        }
        if (followingCount != null) {
            followingCount.setOnClickListener(followingCountListener);
        }
    }

    /**
     * Does nothing until a user is set. For each count, a value of 0 picks its own zero-text
     * resource, and any other value is formatted into the matching label. For example, 12 beats
     * becomes the string "12" placed into profile_beat_count_label.
     */
    public void updateView() {
        if (displayingUser != null) {
            String formatStr;
            if (displayingUser.getNumberOfBeat() == 0) {
                formatStr = getString(R.string.profile_beat_count_label_zero);
                beatCount.setText(formatStr);
            } else {
                // The count is turned into a String before formatting, so the label resource needs
                // a string placeholder such as %s; a %d placeholder would throw.
                formatStr = String.format(getResources().getString(R.string.profile_beat_count_label), displayingUser.getNumberOfBeat()+"");
                beatCount.setText(formatStr);
            }
            if (displayingUser.getNumberOfFollowing() == 0) {
                formatStr = getString(R.string.profile_following_count_label_zero);
                followingCount.setText(formatStr);
            } else {
                formatStr = String.format(getResources().getString(R.string.profile_following_count_label), displayingUser.getNumberOfFollowing()+"");
                followingCount.setText(formatStr);
            }
            if (displayingUser.getNumberOfFollower() == 0) {
                formatStr = getString(R.string.profile_follower_count_label_zero);
                followerCount.setText(formatStr);
            } else {
                formatStr = String.format(getResources().getString(R.string.profile_follower_count_label), displayingUser.getNumberOfFollower()+"");
                followerCount.setText(formatStr);
            }


            // Passes the same user to the follow pill.
            pillFollow.setTargetUser(displayingUser);

        }
    }

}
