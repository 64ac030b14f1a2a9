/*
 * Follow button for profile screens that inflates its own icon-and-label layout and restyles it
 * for each follow state. Every constructor runs init, which inflates the layout, binds the two
 * views and applies style 1. setStyle passes the style to FollowButton first, then sets the icon,
 * text, text colour and background for that state. whiteBackgroundMode only changes how the icon
 * is tinted, and it is read only inside setStyle.
 */
package com.zennero.Zennero.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.search.views.FollowButton;

public class ProfileFollowButton extends FollowButton {

    @InjectView(R.id.followIcon)
    ImageView icon;
    @InjectView(R.id.textView)
    TextView textView;

    /**
     * When true, style 1 tints the icon gray and styles 2 and 3 remove the tint; when false, the
     * icon's tint is never touched.
     */
    private boolean whiteBackgroundMode;

    public ProfileFollowButton(Context context) {
        super(context);
        init();
    }

    public ProfileFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.view_profile_follow_button, this);
        // Has to follow the inflate, because setStyle just below uses icon and textView.
        ButterKnife.inject(this);
        // The flag still holds its default false here, so this first styling leaves the icon
        // untinted.
        setStyle(1);
        whiteBackgroundMode = false;
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        Drawable backgroundDrawable;
        // Style 0 only blanks the icon and keeps the current text and background; values other
        // than 0 to 3 change nothing here beyond what the superclass does.
        switch (style){
            case 0:
                icon.setImageResource(android.R.color.transparent);
                break;
            case 1:
                icon.setImageResource(R.drawable.icon_profile_follow);
                textView.setText(getResources().getString(R.string.follow));
                textView.setTextColor(getResources().getColor(R.color.zennero_color_primary));
                backgroundDrawable = getResources().getDrawable(R.drawable.zennero_holo_pill_button_default);
                setBackground(backgroundDrawable);
                // The gray tint stays on the icon until a later style 2 or 3 call clears it, which
                // happens only while the flag is set.
                if(whiteBackgroundMode){
                    icon.setColorFilter(Color.GRAY);
                }
                break;
            case 2:
                icon.setImageResource(R.drawable.icon_profile_following);
                textView.setText(getResources().getString(R.string.following));
                textView.setTextColor(getResources().getColor(R.color.zennero_white));
                backgroundDrawable = getResources().getDrawable(R.drawable.pill_shape);
                setBackground(backgroundDrawable);
                if(whiteBackgroundMode){
                    icon.setColorFilter(null);
                }
                break;
            case 3:
                icon.setImageResource(R.drawable.icon_profile_requested);
                textView.setText(getResources().getString(R.string.requested));
                textView.setTextColor(getResources().getColor(R.color.zennero_white));
                backgroundDrawable = getResources().getDrawable(R.drawable.pill_shape_grey);
                setBackground(backgroundDrawable);
                if(whiteBackgroundMode){
                    icon.setColorFilter(null);
                }
                break;
        }
    }

    /**
     * Only raises the flag without restyling, so it shows on the next setStyle call; there is no
     * way to turn it back off.
     */
    public void setWhiteBackgroundMode(){
        whiteBackgroundMode = true;
    }

}
