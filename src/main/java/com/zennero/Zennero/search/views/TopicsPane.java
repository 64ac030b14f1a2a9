/*
 * Pane of tappable topic rows loaded from a layout, reporting the text of the tapped row to a
 * delegate. init wires the click listener once at construction; onClick forwards the row's
 * displayed text through TopicsPaneDelegate.
 */
package com.zennero.Zennero.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennero.Zennero.R;

public class TopicsPane extends FrameLayout
        implements View.OnClickListener {
    TopicsPaneDelegate delegate;

    public interface TopicsPaneDelegate {
        void didRowSelect(String tag);
    }

    public TopicsPane(Context context) {
        super(context);
        init();
    }

    public TopicsPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicsPane(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Looks exactly two levels down: only views inside the pane's direct ViewGroup children are
     * checked, so a row placed directly under the pane or nested deeper gets no listener.
     */
    void init() {
        inflate(getContext(), R.layout.view_topics_pane, this);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                    View subView = ((ViewGroup) v).getChildAt(k);
                    // The null check comes first because untagged views return null from getTag.
                    if (subView instanceof TextView && subView.getTag() != null && subView.getTag().equals("row")) {
                        subView.setOnClickListener(this);
                    }
                }
            }
        }
    }

    public void setDelegate(TopicsPaneDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The delegate receives the visible label, not an id; with no delegate set, taps are
        // ignored.
        if (delegate != null && v instanceof TextView) {
            delegate.didRowSelect(((TextView) v).getText().toString());
        }
    }
}
