/*
 * A follow button variant that inflates its own layout and swaps a small icon for each follow
 * style, after FollowButton has handled the style first. Style 0 clears the icon, and styles 1, 2
 * and 3 show the follow, following and request icons. In white-background mode the follow icon is
 * tinted gray and the tint is cleared for the other two.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennero.Zennero.R;

public class RectFollow extends FollowButton{

    private ImageView icon;
    private boolean whiteBackgroundMode;

    public RectFollow(Context context) {
        super(context);
        init();
    }

    public RectFollow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectFollow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.view_rectfollow, this);
        icon = ((ImageView) findViewById(R.id.followIcon));
        // Starts in style 1 with the follow icon. whiteBackgroundMode is still false at this
        // point, so no tint is applied during construction.
        setStyle(1);
        whiteBackgroundMode = false;
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        switch(style){
            case 0:
                // The transparent resource leaves no visible icon.
                icon.setImageResource(android.R.color.transparent);
                break;
            case 1:
                icon.setImageResource(R.drawable.small_follow_button);
                if(whiteBackgroundMode)
                    icon.setColorFilter(0xff888888);
                break;
            case 2:
                icon.setImageResource(R.drawable.small_following_button);
                if(whiteBackgroundMode)
                    icon.setColorFilter(null);
                break;
            case 3:
                icon.setImageResource(R.drawable.small_request_button);
                if(whiteBackgroundMode)
                    icon.setColorFilter(null);
                break;
        }
    }

    /**
     * Affects only later setStyle calls. The icon already shown keeps its tint until the style is
     * set again.
     */
    public void setWhiteBackgroundMode(){
        whiteBackgroundMode = true;
    }
}
