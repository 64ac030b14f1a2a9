/*
 * A relative layout that shows one of two messages, a private-account notice or a no-beat notice,
 * by inflating the matching layout into itself. Nothing is inflated at construction, so the
 * content appears only after setStyle is called.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zennero.Zennero.R;

public class ProfileFooter extends RelativeLayout{

    public static final int STYLE_PRIVATE = 0;
    public static final int STYLE_NO_BEAT = 1;

    public ProfileFooter(Context context) {
        super(context);
        init();
    }

    public ProfileFooter(Context context, int style, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileFooter(Context context, int style, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
    }

    /**
     * Each call appends a newly inflated layout to this view. Values other than the two style
     * constants add nothing.
     */
    public void setStyle(int style){
        switch(style){
            case STYLE_PRIVATE:
                inflate(getContext(), R.layout.item_list_private_account, this);
                break;
            case STYLE_NO_BEAT:
                inflate(getContext(), R.layout.item_list_no_beat, this);
                break;
        }
    }
}
