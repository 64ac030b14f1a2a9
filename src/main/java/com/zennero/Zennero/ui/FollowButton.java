/*
 * A follow control for one target user. It shows one of four states (self, follow, following,
 * requested) and runs the matching action when clicked. setTargetUser has to come first, because
 * it stores the user, picks the state and registers the view as its own click listener. Clicks
 * open the profile editor or ask the user manager to follow or unfollow. A success callback writes
 * the new status back to the user and changes the state; a failure leaves both as they were. Here
 * setStyle only records the state.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.profile.EditProfileActivity;
import com.zennero.Zennero.unit.FollowStatus;
import com.zennero.Zennero.unit.User;

public abstract class FollowButton extends LinearLayout implements View.OnClickListener {
    /**
     * The four colors are protected finals parsed the same way in every constructor.
     */
    protected final int RED;
    protected final int BLUE;
    protected final int YELLOW;
    protected final int WHITE;

    /**
     * Values taken by activeStyle and dispatched on in onClick.
     */
    public static final int STYLE_SELF = 0;
    public static final int STYLE_FOLLOW = 1;
    public static final int STYLE_FOLLOWING = 2;
    public static final int STYLE_REQUEST = 3;

    protected int activeStyle;

    private User user;

    public FollowButton(Context context) {
        super(context);
        RED = Color.parseColor("#f3725a");
        BLUE = Color.parseColor("#69c9cd");
        YELLOW = Color.parseColor("#f8dd5a");
        WHITE = Color.WHITE;
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RED = Color.parseColor("#f3725a");
        BLUE = Color.parseColor("#69c9cd");
        YELLOW = Color.parseColor("#f8dd5a");
        WHITE = Color.WHITE;
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RED = Color.parseColor("#f3725a");
        BLUE = Color.parseColor("#69c9cd");
        YELLOW = Color.parseColor("#f8dd5a");
        WHITE = Color.WHITE;
    }

    public void setTargetUser(User user) {
        this.user = user;
        // Checks run in order: the current user matches first, then an accepted status, then a
        // requested one (both compared ignoring case); anything else, including a null status,
        // falls to STYLE_FOLLOW.
        if (BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId() == user.getUserId()) {
            setStyle(STYLE_SELF);
        } else if (FollowStatus.FOLLOW_STATUS_ACCEPTED_KEY.equalsIgnoreCase(user.getFollowingStatus())) {
            setStyle(STYLE_FOLLOWING);
        } else if (FollowStatus.FOLLOW_STATUS_REQUESTED_KEY.equalsIgnoreCase(user.getFollowingStatus())) {
            setStyle(STYLE_REQUEST);
        } else {
            setStyle(STYLE_FOLLOW);
        }

        // The view handles its own clicks, so a click before this call does nothing.
        setOnClickListener(this);
    }

    public void setStyle(int style) {
        // Only records the style; any visual change has to come from overriding this method.
        activeStyle = style;
    }

    public int getStyle() {
        return activeStyle;
    }

    @Override
    public void onClick(View view) {
        switch (activeStyle) {
            case STYLE_SELF:
                Intent i = new Intent(getContext(), EditProfileActivity.class);
                getContext().startActivity(i);
                break;
            case STYLE_FOLLOW:
                BaseApplication.getInstance().getUserManager().followUser(user,
                        new CurrentUserModel.FollowStatusChangeListener() {
                            @Override
                            public void onSuccess(FollowStatus newStatus) {
                                user.setFollowingStatus(newStatus.getKey());
                                // Only an accepted status gives STYLE_FOLLOWING; any other new
                                // status from a follow leaves the button at STYLE_REQUEST.
                                if (newStatus == FollowStatus.FOLLOW_STATUS_ACCEPTED)
                                    setStyle(STYLE_FOLLOWING);
                                else
                                    setStyle(STYLE_REQUEST);
                            }

                            // An empty failure callback keeps the old style and the old status on
                            // the user.
                            @Override
                            public void onFailure(int errorCode, String errorName, String errorMessage) {
                            }
                        });
                break;
            case STYLE_FOLLOWING:
                BaseApplication.getInstance().getUserManager().unfollowUser(user,
                        new CurrentUserModel.FollowStatusChangeListener() {
                            @Override
                            public void onSuccess(FollowStatus newStatus) {
                                user.setFollowingStatus(newStatus.getKey());
                                setStyle(STYLE_FOLLOW);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorName, String errorMessage) {
                            }
                        });
                break;
            case STYLE_REQUEST:
                // A pending request is withdrawn with the same unfollow call, and on success the
                // button returns to STYLE_FOLLOW.
                BaseApplication.getInstance().getUserManager().unfollowUser(user,
                        new CurrentUserModel.FollowStatusChangeListener() {
                            @Override
                            public void onSuccess(FollowStatus newStatus) {
                                user.setFollowingStatus(newStatus.getKey());
                                setStyle(STYLE_FOLLOW);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorName, String errorMessage) {
                            }
                        });
                break;
        }
    }
}
