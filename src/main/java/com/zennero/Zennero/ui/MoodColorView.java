/*
 * Presents thirteen mood colour choices as image radio buttons in three centred rows of five, five
 * and three buttons. It reports the chosen button as a zero-based number. The buttons carry ids 1
 * to 13 and sit in three separate RadioGroups, so one shared click listener clears all groups,
 * checks the clicked button and calls the OnMoodSelectedListener with the id minus one.
 * setMoodChecked takes the same path by simulating a click. Static helpers map a mood word to a
 * number and a hex colour code to a colour resource.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;

import java.util.ArrayList;
import java.util.List;

public class MoodColorView extends LinearLayout {

    /**
     * Kept so addRow, which takes no arguments, can build its layouts.
     */
    private Context context;
    /**
     * Filled in creation order, so rows.get(0) to rows.get(2) are the top to bottom rows.
     */
    private List<LinearLayout> rows = new ArrayList<LinearLayout>();
    private RadioGroup rg, rg2, rg3;

    /**
     * Six-digit uppercase hex codes without a leading '#'. Entry i-1 pairs with colour resource
     * mood_i in codeToColor.
     */
    public static final String[] MOOD_COLOR = new String[]{
            "C1C1C1","4FE0DC","8BAEFF","B38BFF",
            "FF8BE3","FF9A8B","DF7366","DAAE76",
            "FFF18B","F9DB5A","9FDA76","458067",
            "262626"
    };

    /**
     * Button background for id i is entry i-1.
     */
    private final int[] radio_moods = new int[]{
            R.drawable.radio_mood_1,R.drawable.radio_mood_2,R.drawable.radio_mood_3,R.drawable.radio_mood_4,R.drawable.radio_mood_5,
            R.drawable.radio_mood_6,R.drawable.radio_mood_7,R.drawable.radio_mood_8,R.drawable.radio_mood_9,R.drawable.radio_mood_10,
            R.drawable.radio_mood_11,R.drawable.radio_mood_12,R.drawable.radio_mood_13,
    };


    /**
     * Buttons are added in id order 1 to 13, so the button with id n is at index n-1.
     */
    private List<RadioButton> all_btns = new ArrayList<>();
    private OnMoodSelectedListener returnListener = null;

    public MoodColorView(Context context) {
        super(context);

        init(context);
    }

    public MoodColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    // Maps a mood word to its mood number; unknown words map to 0
    public static int moodToNumber(String emotion) {
        // 0 is both the starting value and the number for "sad", so unknown words give the same
        // result as sad words.
        int number = 0;
        // Matching ignores case; a null argument throws here.
        emotion = emotion.toLowerCase();

        if(emotion.equals("happy"))
            number = 9;
        else if(emotion.equals("anxious"))
            number = 10;
        else if(emotion.equals("romantic"))
            number = 4;
        else if(emotion.equals("calm"))
            number = 2;
        else if(emotion.equals("angry"))
            number = 6;
        else if(emotion.equals("sad"))
            number = 0;

        // happy
        else if(emotion.equals("cheerful"))
            number = 9;
        else if(emotion.equals("positive"))
            number = 9;
        else if(emotion.equals("optimistic"))
            number = 9;
        else if(emotion.equals("ecstatic"))
            number = 9;
        else if(emotion.equals("relaxed"))
            number = 9;
        else if(emotion.equals("fun"))
            number = 9;
        else if(emotion.equals("light"))
            number = 9;
        else if(emotion.equals("dramatic"))
            number = 9;
        else if(emotion.equals("playful"))
            number = 9;
        else if(emotion.equals("excited"))
            number = 9;

        // calm
        else if(emotion.equals("ethereal"))
            number = 2;
        else if(emotion.equals("hypnotic"))
            number = 2;
        else if(emotion.equals("peaceful"))
            number = 2;
        else if(emotion.equals("warm"))
            number = 2;
        else if(emotion.equals("meditative"))
            number = 2;
        else if(emotion.equals("lazy"))
            number = 2;
        else if(emotion.equals("elegant"))
            number = 2;

        // romantic
        else if(emotion.equals("tender"))
            number = 4;
        else if(emotion.equals("sentimental"))
            number = 4;
        else if(emotion.equals("sweet"))
            number = 4;
        else if(emotion.equals("lyrical"))
            number = 4;
        else if(emotion.equals("yearning"))
            number = 4;
        else if(emotion.equals("sensual"))
            number = 4;
        else if(emotion.equals("trippy"))
            number = 4;
        else if(emotion.equals("dreamy"))
            number = 4;
        else if(emotion.equals("mellow"))
            number = 4;
        else if(emotion.equals("sexy"))
            number = 4;

        // anxious
        else if(emotion.equals("manic"))
            number = 10;
        else if(emotion.equals("nervous"))
            number = 10;

        // anger
        else if(emotion.equals("passionate"))
            number = 6;
        else if(emotion.equals("aggressive"))
            number = 6;
        else if(emotion.equals("intense"))
            number = 6;
        else if(emotion.equals("silly"))
            number = 6;
        else if(emotion.equals("fierce"))
            number = 6;
        else if(emotion.equals("ironic"))
            number = 6;
        else if(emotion.equals("serious"))
            number = 6;
        else if(emotion.equals("weary"))
            number = 6;

        // sad
        else if(emotion.equals("bitter"))
            number = 0;
        else if(emotion.equals("desperate"))
            number = 0;
        else if(emotion.equals("tragic"))
            number = 0;
        else if(emotion.equals("melancholy"))
            number = 0;
        else if(emotion.equals("gloomy"))
            number = 0;
        else if(emotion.equals("lonely"))
            number = 0;
        else if(emotion.equals("cold"))
            number = 0;
        else if(emotion.equals("dark"))
            number = 0;

        // Every mapped word yields 0, 2, 4, 6, 9 or 10, all within the 0 to 12 range that onSelect
        // reports.
        return  number;
    }

    private void init(Context cxt) {

        context = cxt;

        this.setOrientation(LinearLayout.VERTICAL);

        // add rows
        addRow();
        addRow();
        // All three rows must exist before init reads rows.get(0) to rows.get(2).
        addRow();

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all thirteen buttons, so changing it changes every
        // button. The margin is in pixels.
        params.leftMargin = 100;

        // add first row of buttons
        LinearLayout firstrow = rows.get(0);
        rg = new RadioGroup(context);
        // Group ids 100 to 102 stay clear of the button ids 1 to 13.
        rg.setId(100);
        rg.setOrientation(RadioGroup.HORIZONTAL);

        // set buttons
        for (int i = 1; i <= 5; i++) {

            RadioButton btn = new RadioButton(context);
            // A transparent button drawable hides the radio circle, so only the mood background
            // image shows.
            btn.setButtonDrawable(android.R.color.transparent);
            btn.setBackgroundResource(radio_moods[i-1]);
            btn.setId(i);

            btn.setLayoutParams(params);

            rg.addView(btn);
            // No checked-change listener is used; selection is handled entirely through the click
            // listener set below.
            rg.setOnCheckedChangeListener(null);
            btn.setOnClickListener(btnlistener);
            all_btns.add(btn);
        }
        firstrow.addView(rg);


        // add second row of buttons
        LinearLayout secondrow = rows.get(1);
        rg2 = new RadioGroup(context);
        rg2.setId(101);
        rg2.setOrientation(RadioGroup.HORIZONTAL);

        for (int i = 6; i <= 10; i++) {

            RadioButton btn = new RadioButton(context);
            btn.setButtonDrawable(android.R.color.transparent);
            btn.setBackgroundResource(radio_moods[i-1]);
            btn.setId(i);

            btn.setLayoutParams(params);

            rg2.addView(btn);
            rg2.setOnCheckedChangeListener(null);
            btn.setOnClickListener(btnlistener);
            all_btns.add(btn);
        }
        secondrow.addView(rg2);

        // add third row of buttons
        LinearLayout lastrow = rows.get(2);
        rg3 = new RadioGroup(context);
        rg3.setId(102);
        rg3.setOrientation(RadioGroup.HORIZONTAL);

        for (int i = 11; i <= 13; i++) {

            RadioButton btn = new RadioButton(context);
            btn.setButtonDrawable(android.R.color.transparent);
            btn.setBackgroundResource(radio_moods[i-1]);
            btn.setId(i);

            btn.setLayoutParams(params);

            rg3.addView(btn);
            rg3.setOnCheckedChangeListener(null);
            btn.setOnClickListener(btnlistener);
            all_btns.add(btn);
        }
        lastrow.addView(rg3);
    }

    // Buttons live in three separate groups, so every group is cleared before checking the clicked one
    private View.OnClickListener btnlistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioButton btn = (RadioButton) v;

            Slog.i(getClass(), "RA", btn.getId());

            // Clearing must come before setChecked; if the clicked button's own group were cleared
            // afterwards, it would be unchecked again.
            rg.clearCheck();
            rg2.clearCheck();
            rg3.clearCheck();

            btn.setChecked(true);

            // For example, clicking the button with id 7 reports 6. The listener's return value is
            // ignored.
            if (returnListener != null)
                returnListener.onSelect(btn.getId()-1);
        }
    };

    private void addRow() {

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Centres each row inside the vertical parent, so the shorter third row sits in the
        // middle.
        params.gravity = Gravity.CENTER;

        ll.setLayoutParams(params);

        this.addView(ll);
        rows.add(ll);
    }

    public void setMoodChecked(int id) {
        // Expects a one-based id from 1 to 13; anything else throws from the list lookup. For
        // example, setMoodChecked(3) clicks the third button, and the listener then receives 2.
        RadioButton btn = all_btns.get(id-1);
        btn.callOnClick();
    }

    // convert colors
    public static int codeToColor(Context cxt, String code) {

        // Returned when no entry matches.
        int color = cxt.getResources().getColor(R.color.mood_1);
        code = code.toUpperCase();

        // Comparison happens after uppercasing. For example, "4fe0dc" becomes "4FE0DC", matches at
        // i = 2, and returns mood_2. A null code throws before the loop.
        for (int i = 1; i <= MOOD_COLOR.length; i++) {

            if (code.equals(MOOD_COLOR[i-1])) {
                
                switch (i) {
                    case 1: return cxt.getResources().getColor(R.color.mood_1);
                    case 2: return cxt.getResources().getColor(R.color.mood_2);
                    case 3: return cxt.getResources().getColor(R.color.mood_3);
                    case 4: return cxt.getResources().getColor(R.color.mood_4);
                    case 5: return cxt.getResources().getColor(R.color.mood_5);
                    case 6: return cxt.getResources().getColor(R.color.mood_6);
                    case 7: return cxt.getResources().getColor(R.color.mood_7);
                    case 8: return cxt.getResources().getColor(R.color.mood_8);
                    case 9: return cxt.getResources().getColor(R.color.mood_9);
                    case 10: return cxt.getResources().getColor(R.color.mood_10);
                    case 11: return cxt.getResources().getColor(R.color.mood_11);
                    case 12: return cxt.getResources().getColor(R.color.mood_12);
                    case 13: return cxt.getResources().getColor(R.color.mood_13);


                }
            }
        }

        return  color;
    }

    public void setOnMoodSelectedListener(OnMoodSelectedListener returnListener) {
        this.returnListener = returnListener;

    }

    public static interface OnMoodSelectedListener {
        public int onSelect(int number);
    }
}
