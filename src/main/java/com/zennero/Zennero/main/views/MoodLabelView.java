/*
 * A TextView that shows a mood tag as ":tag" in the mood's color, with a transparent rounded
 * outline in the same color. init is empty, so the whole look comes from setLabel.
 */
package com.zennero.Zennero.main.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennero.Zennero.helper.Utils;

public class MoodLabelView extends TextView {

    public MoodLabelView(Context context) {
        super(context);
        init();
    }

    public MoodLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoodLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

    }

    public void setLabel(String tag, String mood_color) {
        // mood_color must be hex digits without the '#'; for example, "FF0000" becomes #FF0000.
        // Text that is not a valid color makes parseColor throw.
        int tColor = Color.parseColor("#" + mood_color);
        setText(":"+tag);
        setTextColor(tColor);
        int paddingSide = (int) Utils.dp(8);
        int paddingBottom = (int) Utils.dp(2);
        // The top padding is zero and only the bottom gets 2 dp, so the text sits slightly above
        // the box's vertical center.
        setPadding(paddingSide,0,paddingSide,paddingBottom);
        GradientDrawable gradientDrawable = new GradientDrawable();
        if(gradientDrawable != null) {
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setCornerRadius(Utils.dp(4));
            gradientDrawable.setStroke((int)Utils.dp(1), tColor);
        }
        setBackground(gradientDrawable);

    }
}
