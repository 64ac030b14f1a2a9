/*
 * Abstract clickable layout that tracks how the signed-in user relates to one target user and
 * changes that relationship through FollowService when tapped. setTargetUser picks the starting
 * style from the user ids and the target's following status, then makes the view its own click
 * listener. onClick branches on activeStyle and updates both the style and the User's status
 * string when the server answers. Every state change goes through setStyle, which subclasses
 * override to redraw, so they must call super to keep activeStyle current. A listener from
 * setCustomOnClickListener runs before the follow logic on each click.
 */
package com.zennero.Zennero.search.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.FollowService;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.network.endpoint.FollowSendRequestEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

public abstract class FollowButton extends LinearLayout
        implements View.OnClickListener {
    /**
     * Values held in activeStyle; onClick has no case for STYLE_SELF, so clicks on the viewer's
     * own button send no request.
     */
    public static final int STYLE_SELF = 0;
    public static final int STYLE_FOLLOW = 1;
    public static final int STYLE_FOLLOWING = 2;
    public static final int STYLE_REQUEST = 3;
    /**
     * Palette for subclasses, parsed from hex once per instance.
     */
    protected final int RED = Color.parseColor("#f3725a");
    protected final int BLUE = Color.parseColor("#69c9cd");
    protected final int YELLOW = Color.parseColor("#f8dd5a");
    protected final int WHITE = Color.WHITE;
    protected int activeStyle;
    /**
     * Set only by setTargetUser, which is also the only place that registers the click listener,
     * so onClick is reached only once this holds a user.
     */
    private User user;
    private View.OnClickListener customOnClickListener;

    public FollowButton(Context context) {
        super(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTargetUser(User target) {
        this.user = target;
        // The self check comes first, so the viewer's own profile is STYLE_SELF whatever its
        // status. The status is compared ignoring case: "Requested" gives STYLE_REQUEST, and any
        // value other than accepted or requested, such as "none", gives STYLE_FOLLOW.
        if (SBUser.currentUser() != null && SBUser.currentUser().getUserId() == target.getUserId())
            setStyle(STYLE_SELF);
        else if (target.getFollowingStatus().equalsIgnoreCase("accepted"))
            setStyle(STYLE_FOLLOWING);
        else if(target.getFollowingStatus().equalsIgnoreCase("requested"))
            setStyle(STYLE_REQUEST);
        else
            setStyle(STYLE_FOLLOW);
        setOnClickListener(this);
    }

    /**
     * Only records the style; drawing is left to subclass overrides.
     */
    public void setStyle(int style) {
        this.activeStyle = style;
    }

    public int getStyle() {
        return activeStyle;
    }



    @Override
    public void onClick(View view) {
        // Runs before the switch, so the custom listener still sees the style from before the
        // click.
        if (customOnClickListener != null)
            customOnClickListener.onClick(view);
        switch (activeStyle) {
            case STYLE_FOLLOW:
                // The style is left as it is until the server replies; the returned
                // following_status then picks pending or following, and any other value changes
                // nothing.
                FollowService.with().followSendRequest(String.valueOf(user.getUserId()), new ApiServiceDelegate<FollowSendRequestEndPoint>() {
                    @Override
                    public void success(FollowSendRequestEndPoint object) {
                        if(object.following_status.equalsIgnoreCase("requested")) {
                            setStyle(STYLE_REQUEST);
                            user.setFollowingStatus("requested");
                        }
                        else if(object.following_status.equalsIgnoreCase("accepted")) {
                            setStyle(STYLE_FOLLOWING);
                            user.setFollowingStatus("accepted");
                        }
                    }

                    @Override
                    public void error(ZenneroError errorMessage) {
                        // A failed request puts the button back to follow and marks the user's
                        // status as none.
                        setStyle(STYLE_FOLLOW);
                        user.setFollowingStatus("none");
                    }
                });
                break;
            case STYLE_FOLLOWING:
                // Switches to follow before the request so the button changes at once; success
                // sets it again and clears the status, while an error leaves the button on follow
                // and the user's status as it was.
                setStyle(STYLE_FOLLOW);
                FollowService.with().unFollow(String.valueOf(user.getUserId()), new ApiServiceDelegate<StandardEndPoint>() {
                    @Override
                    public void success(StandardEndPoint object) {
                        setStyle(STYLE_FOLLOW);
                        user.setFollowingStatus("none");
                    }

                    @Override
                    public void error(ZenneroError errorMessage) {

                    }
                });
                break;
            case STYLE_REQUEST:
                // A pending request is withdrawn with the same unFollow call and the same
                // immediate switch to follow.
                setStyle(STYLE_FOLLOW);
                FollowService.with().unFollow(String.valueOf(user.getUserId()), new ApiServiceDelegate<StandardEndPoint>() {
                    @Override
                    public void success(StandardEndPoint object) {
                        setStyle(STYLE_FOLLOW);
                        user.setFollowingStatus("none");
                    }

                    @Override
                    public void error(ZenneroError errorMessage) {

                    }
                });
                break;
        }
    }

    /**
     * Stored and called at the start of onClick, alongside the follow logic rather than replacing
     * it.
     */
    public void setCustomOnClickListener(OnClickListener customOnClickListener) {
        this.customOnClickListener = customOnClickListener;
    }
}
