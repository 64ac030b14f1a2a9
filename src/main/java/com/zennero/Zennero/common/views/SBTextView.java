/*
 * Applies a font file from the assets' fonts folder to a TextView. It starts from a default Gotham
 * Rounded file. An XML font label can swap in one of four other file names held in string
 * resources. setFontResources changes the font later from a string resource id.
 */
package com.zennero.Zennero.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennero.Zennero.R;

public class SBTextView extends TextView {
    public SBTextView(Context context) {
        super(context);
        init(null);
    }

    public SBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SBTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        String font = "GothamRnd-Medium.otf";

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SBTextView);

            // Index 0 of the SBTextView styleable holds the label; an absent or unknown label
            // keeps the default file.
            String fontName = a.getString(0);
            if (fontName != null) {
                if (fontName.equals(getContext().getString(R.string.century_gothic_label))) {
                    font = getContext().getString(R.string.century_gothic);
                } else if (fontName.equals(getContext().getString(R.string.century_gothic_bold_label))) {
                    font = getContext().getString(R.string.century_gothic_bold);
                } else if (fontName.equals(getContext().getString(R.string.gotham_medium_label))) {
                    font = getContext().getString(R.string.gotham_medium);
                } else if (fontName.equals(getContext().getString(R.string.gotham_rnd_light_label))) {
                    font = getContext().getString(R.string.gotham_rnd_light);
                }
            }

            // Recycled only after the label has been read, since the array is not used after this.
            a.recycle();
        }

        // Asset loading is skipped in the layout editor preview, where the text keeps its default
        // typeface.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
        }
    }

    /**
     * resId must be a string resource holding a file name found under fonts in the assets.
     */
    public void setFontResources(int resId) {
        String font = getResources().getString(resId);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
        }
    }
}
