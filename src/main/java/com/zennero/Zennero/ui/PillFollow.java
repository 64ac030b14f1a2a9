/*
 * Pill-shaped follow button. setStyle picks the background frame, the label and the text colour
 * for one of four states, and shows the settings icon only in the edit-profile style. The button
 * starts in the follow style once its layout is inflated.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.R;

public class PillFollow extends FollowButton {

    ImageView bg;
    TextView text;
    private ImageView icon;

    public PillFollow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PillFollow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PillFollow(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_pillfollow, this);
        bg = (ImageView) findViewById(R.id.pill_bg);
        text = (TextView) findViewById(R.id.pill_text);
        icon = (ImageView) findViewById(R.id.settingsIcon);
        // Runs after the superclass constructor, once the child views exist, so setStyle can reach
        // them.
        setStyle(1);
    }

    // Styles: 0 = edit profile, 1 = follow, 2 = following, 3 = requested
    @Override
    public void setStyle(int style) {
        // Lets FollowButton process the style before this view updates its own children.
        super.setStyle(style);

        // Hiding the icon first means only style 0 shows it, and an earlier call to style 0 cannot
        // leave it visible.
        icon.setVisibility(View.GONE);

        switch (style) {
        case 0:
            bg.setImageResource(R.drawable.pill_frame_white);
            text.setText(R.string.edit_profile);
            text.setTextColor(Color.WHITE);
            icon.setVisibility(View.VISIBLE);
            break;
        case 1:
            bg.setImageResource(R.drawable.pill_frame_follow);
            text.setText(R.string.follow);
            // RED, BLUE and YELLOW are unqualified, so they come from this class's hierarchy, not
            // from Color.
            text.setTextColor(RED);
            break;
        case 2:
            bg.setImageResource(R.drawable.pill_frame_blue);
            text.setText(R.string.following);
            text.setTextColor(BLUE);
            break;
        case 3:
            bg.setImageResource(R.drawable.pill_frame_yellow);
            text.setText(R.string.requested);
            text.setTextColor(YELLOW);
            break;
        // An unknown style keeps the previous frame and text but still hides the icon.
        default:
            break;
        }
    }

}
