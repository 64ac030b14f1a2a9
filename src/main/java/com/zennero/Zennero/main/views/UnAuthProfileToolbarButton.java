/*
 * A round toolbar button for users who are not signed in. It is styled like the signed-in button
 * but always shows the bundled default_profile image. The view is its own click listener, and a
 * tap records an "Unauth Main" analytics event and opens UnAuthProfileActivity.
 */
package com.zennero.Zennero.main.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.profile.UnAuthProfileActivity;
import com.squareup.picasso.Picasso;

public class UnAuthProfileToolbarButton extends RoundedImageView implements ToolbarButton {

    public UnAuthProfileToolbarButton(Context context) {
        super(context);
        init();
    }

    public UnAuthProfileToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnAuthProfileToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setBorderWidth(R.dimen.profile_pic_border_width);
        // A radius far beyond the view's half-size turns the rounded image into a circle.
        setCornerRadius(999.0F);
        setBorderColor(getResources().getColor(R.color.zennero_light_grey));
        setOnClickListener(this);
        // Unlike the signed-in button there is no centerCrop; fit alone resizes the drawable to
        // the view's bounds after measurement, without cropping.
        Picasso.with(getContext()).load(R.drawable.default_profile).fit().into(this);
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    public void onClick(View v) {
        GoogleAnalyzer.createEvent("Unauth Main", "Press Profile Button");
        getContext().startActivity(new Intent(getContext(), UnAuthProfileActivity.class));
    }
}
