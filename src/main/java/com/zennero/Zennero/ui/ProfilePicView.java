/*
 * A frame holding a profile image, loaded with Picasso from a URL, and a verified badge. The
 * two-argument forms size the badge to a quarter of the picture once the image has loaded, and
 * they hide it for unverified users. The three-argument form shows or hides the badge directly
 * without resizing it. A null URL skips loading but still applies the badge rule.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ProfilePicView extends FrameLayout{

    private ImageView profile_pic, badge;
    private Transformation transformation;

    public ProfilePicView(Context context) {
        super(context);
        init();
    }

    public ProfilePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfilePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The inflated layout must provide both the image and badge ids.
     */
    private void init(){
        inflate(getContext(), R.layout.view_profilepic, this);
        profile_pic = ((ImageView)findViewById(R.id.image));
        badge = ((ImageView)findViewById(R.id.badge));
    }

    private int dp(int dp){
        return CommonUtils.DpToPx(getContext(), dp);
    }

    public void setProfilePic(String url, boolean verified){
        // Maps the flag to the int form: true becomes 1 and false becomes 0.
        setProfilePic(url, verified?1:0);
    }

    public void setProfilePic(String url, int verified){
        if(url!=null){
            // Copied into a final local so the anonymous callback can read it.
            final int tVerified = verified;
            Picasso.with(getContext()).load(url).into(profile_pic, new Callback(){

                @Override
                public void onSuccess() {
                    // Size the verified badge to a quarter of the loaded picture
                    if(tVerified==1){
                        // Uses the image view's measured size, so a 200 by 200 picture gives a 50
                        // by 50 badge.
                        badge.getLayoutParams().height = profile_pic.getHeight()/4;
                        badge.getLayoutParams().width = profile_pic.getWidth()/4;
                        badge.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
        // The badge is hidden at once for an unverified user. For value 1 it is shown only after a
        // successful load, and on error it keeps its earlier visibility.
        if(verified==0){
            badge.setVisibility(GONE);
        }
    }

    /**
     * Loads the image without sizing the badge. Verified 1 shows the badge at its current layout
     * size, 0 hides it, and any other value leaves it unchanged.
     */
    public void setProfilePic(String url, int verified, boolean centerCrop){
        if(url!=null){
                Picasso.with(getContext()).load(url).into(profile_pic, new Callback(){

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
        }
        if(verified==0){
            badge.setVisibility(GONE);
        }else if(verified==1){
            badge.setVisibility(VISIBLE);
        }
    }

}
