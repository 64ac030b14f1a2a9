/*
 * Shows the signed-in user's profile picture as a round toolbar button. Each constructor runs
 * init, which styles the border and circular shape and makes the view its own click listener. When
 * SBUser has a current user, init also loads that user's picture URL through Picasso.
 * updateProfilePic repeats the same load, so callers can refresh the image after the picture
 * changes. A tap records an analytics event and opens AuthProfileActivity.
 */
package com.zennero.Zennero.main.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.squareup.picasso.Picasso;

public class AuthProfileToolbarButton extends RoundedImageView implements ToolbarButton {

    public AuthProfileToolbarButton(Context context) {
        super(context);
        init();
    }

    public AuthProfileToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthProfileToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setBorderWidth(R.dimen.profile_pic_border_width);
        // A radius far larger than half the view's size rounds every corner fully, so the image
        // draws as a circle.
        setCornerRadius(999.0F);
        setBorderColor(getResources().getColor(R.color.zennero_light_grey));
        setOnClickListener(this);
        // With no current user the load is skipped and the view keeps whatever drawable it already
        // had.
        if(SBUser.currentUser() != null) {
            Picasso.with(getContext()).load(SBUser.currentUser().getProfilePicUrl())
                    .fit().centerCrop().into(this);
        }

        setClickable(true);
        setLongClickable(true);
    }

    public void updateProfilePic() {
        if(SBUser.currentUser() != null) {
            // fit defers the request until the view has been measured, and centerCrop fills the
            // circle without stretching the picture.
            Picasso.with(getContext()).load(SBUser.currentUser().getProfilePicUrl())
                    .fit().centerCrop().into(this);
        }
    }

    @Override
    public void onClick(View v) {
        GoogleAnalyzer.createEvent("Auth Main", "Press Profile Button");
        getContext().startActivity(new Intent(getContext(), AuthProfileActivity.class));
    }
}
