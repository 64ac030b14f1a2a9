/*
 * Icon-only follow button that inflates a layout holding one ImageView and swaps its drawable on
 * every style change. Each constructor runs init after the superclass constructor, which loads the
 * layout and starts in STYLE_FOLLOW; white-background mode adds a gray tint to the follow icon.
 */
package com.zennero.Zennero.search.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennero.Zennero.R;

public class SmallFollowButton extends FollowButton {
    private ImageView icon;
    private boolean whiteBackgroundMode;

    public SmallFollowButton(Context context) {
        super(context);
        init();
    }

    public SmallFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_rectfollow, this);
        icon = (ImageView) findViewById(R.id.followIcon);
        // setStyle dereferences icon, so it must come after findViewById; whiteBackgroundMode is
        // still false here, so this first follow icon is never tinted.
        setStyle(STYLE_FOLLOW);
        whiteBackgroundMode = false;

    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // STYLE_SELF shows a transparent image so the viewer sees no button on their own entry. In
        // white mode the following and pending icons clear the gray filter the follow icon may
        // have set; outside white mode no filter is touched.
        switch (style) {
            case STYLE_SELF:
                icon.setImageResource(android.R.color.transparent);
                break;
            case STYLE_FOLLOW:
                icon.setImageResource(R.drawable.button_follow_request_send);
                if(whiteBackgroundMode) {
                    icon.setColorFilter(Color.GRAY);
                }
                break;
            case STYLE_FOLLOWING:
                icon.setImageResource(R.drawable.button_follow_request_accepted);
                if(whiteBackgroundMode) {
                    icon.setColorFilter(null);
                }
                break;
            case STYLE_REQUEST:
                icon.setImageResource(R.drawable.button_follow_request_pending);
                if(whiteBackgroundMode) {
                    icon.setColorFilter(null);
                }
                break;
        }
    }

    /**
     * Only sets the flag; the tint changes at the next setStyle call, not on the icon already
     * shown.
     */
    public void setWhiteBackgroundMode(){
        whiteBackgroundMode = true;
    }

}
