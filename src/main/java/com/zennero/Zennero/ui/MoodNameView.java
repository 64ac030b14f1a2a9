/*
 * A panel of six fixed mood buttons laid out in rows, plus a "more" button. The more button slides
 * the rows upward and fades in a MoreMoodNameView that lists finer mood names. The fixed buttons
 * and the extended list both report a choice by calling every registered
 * OnMoodNameSelectedListener, in registration order, with a MoodName. showMore records whether the
 * extended list is open. reset reverses the slide and hides the list, and the hosting popup checks
 * isShowMore to choose between reset and dismiss.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennero.Zennero.R;
import com.zennero.Zennero.share.old_compose_beat.ViewDismissOnAnimationEnd;
import com.zennero.Zennero.util.CommonUtils;

import java.util.ArrayList;

public class MoodNameView extends LinearLayout {

    private ImageView more;
    /**
     * The same six names that the fixed buttons send and that MoodTransformation maps to colours.
     */
    public static final String MOOD_NAME[] = { "happy", "anxious", "romantic",
            "calm", "angry", "sad" };

    /**
     * The chosen mood. The fixed buttons set only name, so type stays null. Entries from the
     * extended list carry the lowercased fine name in name and one of the six base moods in type.
     */
    public static class MoodName {
        String name;
        String type;

        public MoodName() {
        };

        public MoodName(String name) {
            this.name = name;
        };

        public MoodName(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public interface OnMoodNameSelectedListener {
        public void onMoodNameSelected(MoodName mood);
    }

    private LinearLayout first_row;
    private LinearLayout second_row;
    private LinearLayout third_row;
    private RelativeLayout header_row;
    private MoreMoodNameView mmnv;
    /**
     * Set to true by the more button and to false by reset.
     */
    public boolean showMore = false;

    /**
     * Add-only list. Nothing removes entries, and adding the same listener twice makes it fire
     * twice per selection.
     */
    private ArrayList<OnMoodNameSelectedListener> listeners;

    public MoodNameView(Context context) {
        super(context);
        listeners = new ArrayList<MoodNameView.OnMoodNameSelectedListener>();
        init(context);
    }

    public MoodNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<MoodNameView.OnMoodNameSelectedListener>();
        init(context);
    }

    public static final int LAYOUT = R.layout.pick_moodname;

    private void init(final Context context) {
        // Inflates the layout's children into this view. Every findViewById below depends on ids
        // in that layout.
        inflate(context, LAYOUT, this);
        ImageView happy = (ImageView) findViewById(R.id.mood_name_happy);
        ImageView anxious = (ImageView) findViewById(R.id.mood_name_anxious);
        ImageView romantic = (ImageView) findViewById(R.id.mood_name_romantic);
        ImageView calm = (ImageView) findViewById(R.id.mood_name_calm);
        ImageView angry = (ImageView) findViewById(R.id.mood_name_angry);
        ImageView sad = (ImageView) findViewById(R.id.mood_name_sad);
        more = (ImageView) findViewById(R.id.mood_button_more);
        first_row = (LinearLayout) findViewById(R.id.mood_name_firstrow);
        second_row = (LinearLayout) findViewById(R.id.mood_name_secondrow);
        third_row = (LinearLayout) findViewById(R.id.mood_name_thirdrow);
        header_row = (RelativeLayout) findViewById(R.id.mood_name_headerrow);

        mmnv = (MoreMoodNameView) findViewById(R.id.moremoodnameview);
        happy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener gets its own new MoodName, so no two listeners share an instance.
                for (OnMoodNameSelectedListener ls : listeners)
                    ls.onMoodNameSelected(new MoodName("happy"));
            }
        });

        anxious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (OnMoodNameSelectedListener ls : listeners)
                    ls.onMoodNameSelected(new MoodName("anxious"));
            }
        });
        romantic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (OnMoodNameSelectedListener ls : listeners)
                    ls.onMoodNameSelected(new MoodName("romantic"));
            }
        });

        calm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (OnMoodNameSelectedListener ls : listeners)
                    ls.onMoodNameSelected(new MoodName("calm"));
            }
        });
        angry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (OnMoodNameSelectedListener ls : listeners)
                    ls.onMoodNameSelected(new MoodName("angry"));
            }
        });
        sad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (OnMoodNameSelectedListener ls : listeners)
                    ls.onMoodNameSelected(new MoodName("sad"));
            }
        });
        more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slide the mood rows up and reveal the extended mood list
                int bottomMargin = CommonUtils.DpToPx(context, 150);
                int firstLast = first_row.getHeight() + second_row.getHeight();
                // y() sets an absolute position, so each row ends at the same Y, 150dp above the
                // top. The start delays of 0, 80 and 120 ms stagger the rows.
                first_row.animate().y(-bottomMargin).withLayer();
                second_row.animate().setStartDelay(80).y(-bottomMargin)
                        .withLayer();
                third_row.animate().setStartDelay(120).y(-bottomMargin)
                        .withLayer();
                mmnv.setVisibility(View.VISIBLE);
                // Clears the end listener that reset installs. A ViewPropertyAnimator keeps its
                // listener across animations, so without this the reset's end action would run
                // again when this fade-in finishes.
                mmnv.animate().alpha(1).translationY(0).withLayer()
                        .setListener(null);
                showMore = true;
            }
        });

        mmnv.setOnMoreMoodNameSelectedListener(new MoreMoodNameView.OnMoreMoodNameSelectedListener() {

            @Override
            public void onMoreMoodNameSelected(MoodName moodname) {
                // Extended-list picks are forwarded unchanged, keeping both the lowercased name
                // and the base type.
                for (OnMoodNameSelectedListener l : listeners)
                    l.onMoodNameSelected(moodname);
            }
        });
    }

    /**
     * Rows move relative to their current position. E.g. with header 50, rows 60 each and margin
     * 300px: first row +350, second +410, third +470.
     */
    public void reset() {
        // Uses the same 150dp as the more button. The yBy offsets only land each row back below
        // the header when the row starts at -bottomMargin, as the more animation leaves it. In the
        // example above, the first row goes from -300 to 50, the second to 110 and the third to
        // 170.
        int bottomMargin = CommonUtils.DpToPx(getContext(), 150);
        int firstLast = header_row.getHeight() + bottomMargin;
        int secondLast = first_row.getHeight() + bottomMargin
                + header_row.getHeight();
        int thirdLast = first_row.getHeight() + bottomMargin
                + header_row.getHeight() + second_row.getHeight();
        first_row.animate().yBy(firstLast).withLayer();
        second_row.animate().setStartDelay(80).yBy(secondLast).withLayer();
        third_row.animate().setStartDelay(0).yBy(thirdLast).withLayer();
        // Fades the list out and slides it 250dp down. ViewDismissOnAnimationEnd is attached to
        // run when this animation ends.
        mmnv.animate()
                .alpha(0)
                .translationY(CommonUtils.DpToPx(getContext(), 250))
                .withLayer()
                .setListener(new ViewDismissOnAnimationEnd(mmnv));
        showMore = false;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void addOnMoodNameSelectedListener(OnMoodNameSelectedListener l) {
        listeners.add(l);
    }

    private OnPanelButtonClickedListener panelListener;

    public void setOnPanelButtonClickedListener(
            OnPanelButtonClickedListener listener) {
        panelListener = listener;
    }

    public interface OnPanelButtonClickedListener {
        public void onPanelButtonClicked(View v);
    }

    /**
     * GONE removes the panel from layout entirely, rather than only hiding it.
     */
    public void setPanelEnabled(boolean enable) {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mood_panel);
        if (enable) {
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * With the handler removed, the more button no longer opens the extended list, so this view
     * never sets showMore to true.
     */
    public void disableMoreButton() {
        more.setOnClickListener(null);
    }
}
