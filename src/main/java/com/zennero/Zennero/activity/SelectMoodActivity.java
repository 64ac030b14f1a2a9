/*
 * Shows a searchable list of moods and returns the one picked to the calling activity as a result.
 * onCreate flattens the mood map into (name, parent) pairs, with every parent mood first and all
 * child moods after it, each child paired with its parent's name. The adapter colours each row by
 * that parent name. Typing in the search view rebuilds the adapter over a filtered list. Tapping a
 * row either finishes with RESULT_OK and the extras "first" (the lowercased name) and "second"
 * (the parent) or shows an alert if the name is invalid.
 */
package com.zennero.Zennero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.ui.font.SBTextView;
import com.zennero.Zennero.unit.MoodColor;
import com.zennero.Zennero.unit.MoodMap;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.MoodManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class SelectMoodActivity extends StackActivity {

    // Constant
    public static final int SELECT_MOOD_REQUEST = 2002;

    // UI
    private SearchView searchView;
    private Toolbar toolbar;
    private ListView gridView;
    /**
     * Written by every MoodAdapter constructor and read through moodColorOf while rows are drawn,
     * so each adapter rebuild re-reads the colour list; null here makes every row use
     * MoodManager's colour.
     */
    private MoodColor moodColorPair;
    /**
     * The full, unfiltered list, shown again when the query is cleared; filtering copies matching
     * pairs into new lists and never changes this one.
     */
    private ArrayList<Pair<String, String>> items = new ArrayList<>();

    // Adapter
    private MoodAdapter mAdapter;

    /**
     * Closes the invalid-mood alert whichever of its rows is tapped.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mood);
        // view
        gridView = (ListView) findViewById(R.id.gridView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(getResources().getString(R.string.define_mood_input_hint));

        // mood
        MoodMap map = MoodManager.getMoodMap();
        // Children are gathered apart so they all follow the parents; for example {Happy:[Joyful],
        // Sad:[Blue]} lists Happy, Sad, Joyful, Blue with parents Happy, Sad, Happy, Sad.
        ArrayList<Pair<String, String>> second = new ArrayList<Pair<String, String>>();
        for (Pair<String, ArrayList<String>> x : map.getMoods()) {
            // A parent mood is paired with itself, so its row takes its own colour.
            items.add(new Pair(x.first, x.first));
            for (String y : x.second) {
                second.add(new Pair(y, x.first));
            }
        }
        for (Pair<String, String> y : second) {
            items.add(y);
        }
        mAdapter = new MoodAdapter(this, items);
        gridView.setAdapter(mAdapter);

        // define item click callback
        gridView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Reads from whichever adapter is current, so a position in a filtered list
                    // yields that filtered pair, including the typed custom entry; any failure is
                    // only logged.
                    Pair<String, String> item = (Pair<String, String>) adapterView.getItemAtPosition(i);
                    Intent data = new Intent();
                    data.putExtra("first", item.first.toLowerCase());
                    data.putExtra("second", item.second);

                    // Names with spaces or punctuation, such as "Hap py", fail the check and raise
                    // the alert while the screen stays open.
                    if (isValidMood(item.first)) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        alertUserInvalidMood();
                    }

                } catch (Exception e) {
                    Slog.exception(e);
                }
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // A null or empty query puts the full list back.
                if (s != null && !s.isEmpty()) {
                    ArrayList<Pair<String, String>> filter = new ArrayList<>();

                    for (Pair<String, String> m : items) {
                        // A substring match whatever the case, so "calm" finds "Calm" (the chosen
                        // name is returned lowercased anyway).
                        if (m.first.toLowerCase().contains(s.toLowerCase()))
                            filter.add(m);
                    }

                    // The typed text is offered first as a custom mood coloured like "Happy",
                    // unless it names the single match. For example, "Hap" matching only
                    // "Happy" still shows "Hap" on top.
                    if (!(filter.size() == 1 && s.equalsIgnoreCase(filter.get(0).first))) {
                        Pair<String, String> custom = new Pair<String, String>(s, "Happy");
                        filter.add(0, custom);
                    }
                    // A new adapter is built on every change, which also refreshes moodColorPair.
                    mAdapter = new MoodAdapter(SelectMoodActivity.this, filter);
                    gridView.setAdapter(mAdapter);
                } else {
                    mAdapter = new MoodAdapter(SelectMoodActivity.this, items);
                    gridView.setAdapter(mAdapter);
                }


                // Returning false leaves SearchView's own handling in place, as the submit
                // callback does.
                return false;
            }
        });


    }


    private boolean isValidMood(String mood) {
        // accept only letters and digits
        Pattern pattern = Pattern.compile("^[\\p{L}0-9]+$");
        Matcher matcher = pattern.matcher(mood);
        return matcher.matches();
    }

    private void alertUserInvalidMood() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The alert shows the entries of the invalid_mood string array as its rows, with no title
        // or buttons.
        builder.setItems(R.array.invalid_mood, mDialogListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    class MoodAdapter extends BaseAdapter {

        Context context;
        ArrayList<Pair<String, String>> items;

        MoodAdapter(Context context, ArrayList<Pair<String, String>> items) {
            this.context = context;
            this.items = items;
            moodColorPair = MoodManager.getMoodColorPair();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Pair getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the same mood gets different ids in filtered and full lists.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Each row view is built once and then reused through its tag, so the code below only
            // resets the text and colour.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = new RelativeLayout(context);

                holder.tt = new SBTextView(context);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Rows are a fixed 80dp tall, with the text centred inside them.
                int height = CommonUtils.DpToPx(context, 80);
                param.height = height;

                holder.tt.setLayoutParams(param);
                holder.tt.setGravity(Gravity.CENTER);
                holder.tt.setFontResources(R.string.gotham_medium);

                holder.tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                ((RelativeLayout) convertView).addView(holder.tt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Pair name = items.get(position);
            holder.tt.setText((String) name.first);

            // Stored colours carry no '#', so a value such as "FFAA00" becomes "#FFAA00";
            // Color.parseColor throws if the result is not a valid colour string.
            String color = "#" + moodColorOf((String) name.second);
            // set text mood color
            holder.tt.setTextColor(Color.parseColor(color));


            return convertView;
        }

        /**
         * The colour of a parent mood, its name matched whatever the case: the lists of the
         * settings host name the moods in lower case, the bundled ones and the custom mood's
         * "Happy" capitalised. A mood without a colour in the list gets the app's own one.
         */
        private String moodColorOf(String mood) {
            // An exact key lookup is tried first, then a case-insensitive scan, then MoodManager's
            // colour.
            if (moodColorPair != null && moodColorPair.getColors() != null) {
                String color = moodColorPair.getColors().get(mood);
                if (color != null) {
                    return color;
                }
                for (java.util.Map.Entry<String, String> entry : moodColorPair.getColors().entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(mood) && entry.getValue() != null) {
                        return entry.getValue();
                    }
                }
            }
            return MoodManager.getMoodColorStringFromMood(mood);
        }

        class ViewHolder {


            SBTextView tt;
        }
    }
}
