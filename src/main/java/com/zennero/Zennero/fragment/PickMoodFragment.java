/*
 * Shows a searchable list of moods and passes the one the user taps to the subclass through
 * onResult. onCreateView builds items as (label, main mood) pairs from MoodManager's mood map and
 * shows them through MoodAdapter, which colours each label with its main mood's colour. Typing
 * filters the list and adds the typed text as a custom entry. A tap lowercases the label and
 * passes it on only if it consists of letters and digits; otherwise it shows an alert built from
 * the invalid_mood array.
 */
package com.zennero.Zennero.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public abstract class PickMoodFragment extends PickBeatElementFragment {

    public static final int SELECT_MOOD_REQUEST = 2002;

    /**
     * Listener for dialogs response to user.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private Toolbar toolbar;


    private ListView gridView;
    /**
     * Full list: every main mood paired with itself, followed by all sub-moods paired with their
     * main mood; the second element is the key used to look up the colour.
     */
    private ArrayList<Pair<String, String>> items = new ArrayList<>();
    /**
     * Refreshed from MoodManager each time a MoodAdapter is built, and read in getView.
     */
    private MoodColor moodColorPair;


    private MoodAdapter mAdapter;
    private SearchView searchView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_select_mood, container, false);
        gridView = (ListView) rootView.findViewById(R.id.gridView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.define_mood_input_hint));

        MoodMap map = MoodManager.getMoodMap();

        // Main moods first, then their sub-moods mapped to the main mood
        ArrayList<Pair<String, String>> second = new ArrayList<>();
        // Example: a map with Happy -> [glad] and Sad -> [blue] gives (Happy, Happy), (Sad, Sad),
        // (glad, Happy), (blue, Sad).
        for (Pair<String, ArrayList<String>> mood : map.getMoods()) {
            items.add(new Pair<String, String>(mood.first, mood.first));
            for (String str : mood.second) {
                second.add(new Pair<String, String>(str, mood.first));
            }
        }
        for (Pair<String, String> data : second) {
            items.add(data);
        }

        mAdapter = new MoodAdapter(getActivity(), items);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                Pair<String, String> data = null;
                // Any exception here, such as a failed cast, is logged and the tap is ignored.
                try {
                    data = (Pair<String, String>) adapterView.getItemAtPosition(position);
                    // Only the label is lowercased; the main mood passed to the subclass keeps its
                    // case.
                    data = new Pair<>(data.first.toLowerCase(), data.second);
                    if (isValidMood(data.first)) {
                        onResult(data);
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
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (query != null && !query.isEmpty()) {
                    ArrayList<Pair<String, String>> matchItems = new ArrayList<>();
                    for (Pair<String, String> pair : items) {
                        // Matching is a case-sensitive substring test on the label, so "hap" does
                        // not match "Happy" but "Hap" does.
                        if (pair.first.contains(query)) {
                            matchItems.add(pair);
                        }
                    }
                    // Offer the typed text as a custom mood unless it exactly matches the only result
                    if (matchItems.size() != 1
                            || !query.equals(matchItems.get(0).first)) {
                        // The custom entry uses "Happy" as its colour key. Example: "Hap" with the
                        // single match (Happy, Happy) gives [(Hap, Happy), (Happy, Happy)], while
                        // "Sad" as the only and exact match adds nothing.
                        Pair<String, String> newMood = new Pair<>(query, "Happy");
                        matchItems.add(0, newMood);
                    }
                    // A fresh adapter is built on every change to the query, and the full items
                    // list is left untouched.
                    mAdapter = new MoodAdapter(getActivity(), matchItems);
                    gridView.setAdapter(mAdapter);
                } else {
                    // An empty or cleared query restores the full list.
                    mAdapter = new MoodAdapter(getActivity(), items);
                    gridView.setAdapter(mAdapter);
                }
                // Returning false lets the SearchView apply its default handling.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Accepts one or more Unicode letters or ASCII digits and nothing else, so "sleepy" passes but
     * "so tired" or an empty string fails.
     */
    private boolean isValidMood(String str) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("^[\\p{L}0-9]+$");
        matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Alert user of invalid words entered.
     */
    private void alertUserInvalidMood() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog has no title or buttons; its rows come from the invalid_mood array, and a tap
        // on any row dismisses it.
        builder.setItems(R.array.invalid_mood, mDialogListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives the lowercased label and its main mood, only after the label passes validation.
     */
    public abstract void onResult(Pair<String, String> data);

    @Override
    public void onBackPressed() {

    }

    /**
     * Renders the list of (label, main mood) pairs it is given, keeping the list reference as
     * passed in.
     */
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
        public Pair getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are row positions, so the same mood gets different ids in a filtered list and in
            // the full list.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridItemView = convertView;
            ViewHolder viewHolder;

            // Rows are built in code on first use: a RelativeLayout holding a centred, 80dp-high
            // text view at 20sp, kept through a ViewHolder tag so that recycled rows skip this
            // setup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                gridItemView = new RelativeLayout(context);

                viewHolder.textView = new SBTextView(context);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                param.height = CommonUtils.DpToPx(context, 80);
                viewHolder.textView.setLayoutParams(param);
                viewHolder.textView.setGravity(Gravity.CENTER);
                viewHolder.textView.setFontResources(R.string.gotham_medium);
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                ((RelativeLayout) gridItemView).addView(viewHolder.textView);

                gridItemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Pair data = items.get(position);
            viewHolder.textView.setText((String) data.first);

            // The main mood selects a hex colour from the map, and '#' is added in front of it.
            // Every main mood shown, including "Happy" for custom entries, needs an entry in the
            // map, or parseColor throws IllegalArgumentException on the resulting text.
            String colorString = "#" + (String) moodColorPair.getColors().get(data.second);
            int color = Color.parseColor(colorString);
            viewHolder.textView.setTextColor(color);

            return gridItemView;
        }

        class ViewHolder {
            SBTextView textView;
        }
    }


}
