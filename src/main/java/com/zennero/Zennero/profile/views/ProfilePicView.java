/*
 * A CircleImageView that only adds a way to read back its current picture as a Bitmap, through
 * Utils.getBitmapFromImageView; drawing and round cropping stay with the superclass.
 */
package com.zennero.Zennero.profile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zennero.Zennero.helper.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round profile picture. Callers load it with Picasso like any ImageView and can read the shown
 * picture back as a bitmap.
 */
public class ProfilePicView extends CircleImageView {

    /**
     * The three constructors mirror View's, so the view can be built in code or inflated from XML
     * with attributes and a style.
     */
    public ProfilePicView(Context context) {
        super(context);
    }

    public ProfilePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the bitmap of the picture shown, or null while no bitmap picture has been set.
     */
    public Bitmap getImageBitmap() {
        return Utils.getBitmapFromImageView(this);
    }
}
