/*
 * Full-width popup that hosts a MoodNameView and shows itself as soon as it is constructed.
 * Picking a mood or pressing the panel button dismisses it. A tap on the content area or the back
 * key first collapses the extended mood list if it is open, and only dismisses otherwise. The
 * hosting context must be an Activity.
 */
package com.zennero.Zennero.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zennero.Zennero.BaseActivity;
import com.zennero.Zennero.R;

public class MoodNamePopupWindow extends PopupWindow implements
        PopupWindow.OnDismissListener, MoodNameView.OnMoodNameSelectedListener,
        MoodNameView.OnPanelButtonClickedListener, View.OnKeyListener {
    private Bitmap bg;
    private Context context;
    private MoodNameView mv;

    public MoodNamePopupWindow(final Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigns the view field, which is declared lower in the class. The popup, the click
        // handler and both setters all look up the mood view through it.
        view = inflater.inflate(R.layout.popup_moodname, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(BaseActivity.HEIGHT);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation);
        // Shows the popup centred, shifted 100px down, before it is made focusable. Because it is
        // already showing, the later focusable and touchable changes take effect through the
        // update() call.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 100);
        setFocusable(true);
        setTouchable(true);
        update();

        mv = (MoodNameView) view.findViewById(R.id.moodNameView1);
        mv.addOnMoodNameSelectedListener(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mv.isShowMore())
                    mv.reset();
                else
                    dismiss();
            }
        });
        view.setOnKeyListener(this);
        mv.setOnPanelButtonClickedListener(this);
    }

    /**
     * Adds a listener alongside the popup's own. The popup's listener was added first in the
     * constructor, so the dismiss runs before this one is called.
     */
    public void setOnMoodNameSelectedListener(MoodNameView.OnMoodNameSelectedListener listener) {
        MoodNameView mv = (MoodNameView) view.findViewById(R.id.moodNameView1);
        mv.addOnMoodNameSelectedListener(listener);
    }

    public void setPanelEnabled(boolean enable) {
        MoodNameView mv = (MoodNameView) view.findViewById(R.id.moodNameView1);
        mv.setPanelEnabled(enable);
    }

    private View view;

    @Override
    public void onMoodNameSelected(MoodNameView.MoodName mood) {
        dismiss();
    }

    @Override
    public void onPanelButtonClicked(View v) {
        dismiss();
    }

    @Override
    public void onDismiss() {
        mv.reset();
        if (bg != null)
            bg.recycle();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mv.isShowMore())
                mv.reset();
            else
                dismiss();
        }
        // Returning false leaves the key event unconsumed, even after a reset or dismiss, so other
        // handlers still receive it.
        return false;
    }

}
