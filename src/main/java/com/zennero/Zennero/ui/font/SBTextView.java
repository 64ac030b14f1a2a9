/*
 * A TextView that draws with a typeface loaded from the app's "fonts/" asset folder. All three
 * constructors funnel into init. init reads a font label from the view's SBTextView XML attribute
 * and maps a known label to an asset file name through paired string resources. A missing or
 * unknown label falls back to GothamRnd-Medium.otf. setFontResources later switches the font using
 * a string resource that already holds the file name. Both paths skip loading in the layout
 * editor.
 */
package com.zennero.Zennero.ui.font;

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
            // Index 0 is the first attribute declared in the SBTextView styleable.
            String fontName = a.getString(0);

            if (fontName != null) {
                if (fontName.equals(getContext().getString(R.string.century_gothic_label)))
                    font = getContext().getString(R.string.century_gothic);
                else if (fontName.equals(getContext().getString(R.string.century_gothic_bold_label)))
                    font = getContext().getString(R.string.century_gothic_bold);
                else if (fontName.equals(getContext().getString(R.string.gotham_medium_label)))
                    font = getContext().getString(R.string.gotham_medium);
                else if (fontName.equals(getContext().getString(R.string.gotham_rnd_light_label)))
                    font = getContext().getString(R.string.gotham_rnd_light);
                else
                    font = "GothamRnd-Medium.otf";
            }

            // recycle returns the array to the framework, so it must not be read after this line.
            a.recycle();
        }

        // Skip loading the custom font in the layout editor
        if (!isInEditMode()) {
            // For example, the default builds the path "fonts/GothamRnd-Medium.otf". A new
            // Typeface is created for every view instance.
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
            setTypeface(customFont);
        }
    }

    /**
     * res must name a string resource holding a file name under fonts/, not one of the labels that
     * init maps.
     */
    public void setFontResources(int res) {
        String font = getResources().getString(res);
        if (!isInEditMode()) {
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
            setTypeface(customFont);
        }
    }
}
