/*
 * Shows a searchable list of moods and passes the one the user taps to a subclass through
 * onResult. onCreateView builds one list of pairs, each holding the text shown and the mood whose
 * colour paints it. Every top-level mood is paired with itself and listed first, then every
 * sub-mood follows, paired with its parent. Typing replaces the adapter with the pairs whose text
 * contains the query, led by the typed text as a custom row unless it is the lone exact match. A
 * tap lower-cases the text, checks it, logs whether it was predefined or custom, then calls
 * onResult.
 */
package com.zennero.Zennero.share.old_compose_beat;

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
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.views.SBTextView;
import com.zennero.Zennero.unit.MoodColor;
import com.zennero.Zennero.unit.MoodMap;
import com.zennero.Zennero.util.AlertDialogUtils;
import com.zennero.Zennero.util.CommonUtils;
import com.zennero.Zennero.util.MoodManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Abstract because the chosen mood is delivered only through onResult, which a subclass must
 * supply.
 */
public abstract class PickMoodFragment extends PickBeatElementFragment {

    private Toolbar toolbar;
    private ListView gridView;
    public final static int SELECT_MOOD_REQUEST = 2002;
    private SearchView searchView;
    /**
     * Shared with MoodAdapter. Each adapter built reloads it from MoodManager, and getView reads
     * its colour table.
     */
    private MoodColor moodColorPair;
    /**
     * Master list of (display text, colour mood) pairs, filled in onCreateView. Searches filter a
     * new list built from it, and an empty query shows it again.
     */
    private ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
    private MoodAdapter mAdapter;
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public void onBackPressed() {
        //do nothing
    }

    @Override
    public String getScreenName() {
        return "Auth Pick Mood";
    }


    /**
     * Receives the tapped pair with its text lower-cased and its second element still naming the
     * mood that colours it.
     */
    public abstract void onResult(Pair<String, String> pickedMood);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_select_mood, container, false);
        gridView = (ListView) rootView.findViewById(R.id.gridView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.define_mood_input_hint));

        MoodMap map = MoodManager.getMoodMap();

        // Sub-moods are held back here so that all top-level moods come before any of them; e.g.
        // moods A{a1} and B{b1} give (A,A), (B,B), (a1,A), (b1,B).
        ArrayList<Pair<String, String>> second = new ArrayList<>();
        for (Pair<String, ArrayList<String>> x : map.getMoods()) {
            items.add(new Pair<>(x.first, x.first));

            for (String y : x.second) {
                second.add(new Pair<>(y, x.first));
            }
        }
        for (Pair<String, String> y : second) {
            items.add(y);
        }

        mAdapter = new MoodAdapter(getActivity(), items);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                try {

                    @SuppressWarnings("unchecked")
                    Pair<String, String> item = (Pair<String, String>) parent.getItemAtPosition(position);
                    // Lower-casing happens first, so both the validity check and the predefined
                    // check see the lower-case form.
                    item = new Pair<String, String>(item.first.toLowerCase(), item.second);

                    if (isValidMood(item.first)) {

                        // Counts as predefined only when exactly one master entry contains the
                        // text and that entry equals it. For example, 'joy' matching only 'joy' is
                        // predefined, but 'joy' also found inside 'joyful' is logged as custom.
                        ArrayList<Pair<String, String>> filter = new ArrayList<>();
                        for (Pair<String, String> m : items) {
                            if (m.first.contains(item.first)) {
                                filter.add(m);
                            }
                        }
                        if (filter.size() == 1 && item.first.equals(filter.get(0).first)) {
                            GoogleAnalyzer.createEvent("Auth Mood", "Select Predefined Mood");
                        } else {
                            GoogleAnalyzer.createEvent("Auth Mood", "Select Custom Define Mood");
                        }

                        onResult(item);

                    } else {
                        alertUserInvalidMood();
                    }


                } catch (Exception e) {
                    // Any failure in the cast or the lookup is only logged, so a failed tap leaves
                    // the screen unchanged.
                    Timber.e(e, "e");
                }

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // An empty or null query rebuilds the adapter over the master list, undoing any
                // earlier filter.
                if (s == null || s.isEmpty()) {
                    mAdapter = new MoodAdapter(getActivity(), items);
                    gridView.setAdapter(mAdapter);

                } else {
                    ArrayList<Pair<String, String>> filter = new ArrayList<>();
                    for (Pair<String, String> m : items) {
                        // Case-sensitive substring test on the display text.
                        if (m.first.contains(s)) {
                            filter.add(m);
                        }
                    }
                    // The typed text is offered as the first row unless it is the lone exact
                    // match. It is paired with "Happy", so the custom row takes that mood's
                    // colour.
                    if (filter.size() == 1 && s.equals(filter.get(0).first)) {
                        //Do nothing//
                    } else {
                        Pair<String, String> item = new Pair<String, String>(s, "Happy");
                        filter.add(0, item);
                        // Logged on each change that produces a custom row, with the query passed
                        // along.
                        GoogleAnalyzer.createEvent("Auth Mood", "Search Mood", s);
                    }

                    // A new adapter is built on each change, and each construction reloads
                    // moodColorPair.
                    mAdapter = new MoodAdapter(getActivity(), filter);
                    gridView.setAdapter(mAdapter);

                }

                return false;
            }
        });

        return rootView;
    }

    /**
     * Accepts one or more Unicode letters or ASCII digits and nothing else, so spaces, punctuation
     * and the empty string fail; e.g. 'happy2' passes, 'so happy' does not.
     */
    private boolean isValidMood(String s) {
        String patternStr = "^[\\p{L}0-9]+$";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher m = pattern.matcher(s);
        return m.matches();
    }

    private void alertUserInvalidMood() {
        AlertDialogUtils.show(getActivity(), getString(R.string.invalid_mood));
    }


    /**
     * Draws each pair as centred 20sp text in an 80dp row, coloured by the pair's second element.
     */
    class MoodAdapter extends BaseAdapter {

        Context context;
        ArrayList<Pair<String, String>> items;

        MoodAdapter(Context c, ArrayList<Pair<String, String>> items) {
            super();
            this.context = c;
            this.items = items;
            // Building an adapter refreshes the fragment-wide colour table, so getView reads the
            // table loaded with the latest adapter.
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
            // The position doubles as the id, so an id only holds within one adapter instance.
            return i;
        }

        class ViewHolder {
            SBTextView tt;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are built in code rather than inflated; a recycled row gets its text view back
            // through the holder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new RelativeLayout(this.context);

                holder.tt = new SBTextView(this.context);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The fixed 80dp height replaces the WRAP_CONTENT height given to the constructor.
                param.height = CommonUtils.DpToPx(context, 80);

                holder.tt.setLayoutParams(param);
                holder.tt.setGravity(Gravity.CENTER);
                holder.tt.setFontResources(R.string.gotham_medium);
                holder.tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);


                ((RelativeLayout) convertView).addView(holder.tt);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Pair pair = items.get(position);

            holder.tt.setText((String) pair.first);
            // Colors are stored as hex without '#', looked up whatever the case: the settings
            // host's lists may name moods in lower case, the bundled ones and the custom mood's
            // "Happy" capitalised. A mood without a colour gets the app's own one.
            String color = moodColorPair.getColors().get(pair.second);
            // Runs only as a fallback: once a colour has been found, later entries change nothing,
            // so the first case-insensitive match wins.
            for (java.util.Map.Entry<String, String> entry : moodColorPair.getColors().entrySet()) {
                if (color == null && entry.getKey().equalsIgnoreCase((String) pair.second))
                    color = entry.getValue();
            }
            if (color == null)
                color = MoodManager.getMoodColorStringFromMood((String) pair.second);
            // Color.parseColor throws IllegalArgumentException if the value is not a valid hex
            // colour.
            holder.tt.setTextColor(Color.parseColor("#" + color));

            return (convertView);

        }


    }
}
