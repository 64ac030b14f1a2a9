/*
 * Lists finer mood names in a ListView backed by MoreMoodNameAdapter, each tagged with one of the
 * six base moods. construct builds the items in a fixed order (happy, anxious, romantic, calm,
 * angry, sad) before the adapter is created. A tap lowercases the chosen item's name and hands the
 * item to the single registered listener.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.ui.MoodNameView.MoodName;
import com.zennero.Zennero.ui.adapter.MoreMoodNameAdapter;

import java.util.ArrayList;

public class MoreMoodNameView extends LinearLayout {

    private ListView listview;

    private EditText search;

    private MoreMoodNameAdapter mAdapter;

    /**
     * The list is handed to the adapter by reference and is filled by construct.
     */
    private ArrayList<MoodName> items = new ArrayList<MoodName>();

    public interface OnMoreMoodNameSelectedListener {
        public void onMoreMoodNameSelected(MoodName mood);
    }

    /**
     * Only one listener is kept, and setting a new one replaces the previous one. While it is
     * null, taps still lowercase the item but nothing is notified.
     */
    private OnMoreMoodNameSelectedListener listener;

    /**
     * Each string becomes a MoodName name, with the array's mood as its type. The six arrays give
     * 5 + 5 + 4 + 4 + 2 + 4 = 24 entries.
     */
    private String romantic[] = { "Sentimental", "Sweet", "Yearning", "Dreamy",
            "Mellow" };
    private String happy[] = { "Cheerful", "Positive", "Optimistic", "Relaxed",
            "Fun" };
    private String sad[] = { "Bitter", "Gloomy", "Lonely", "Cold" };
    private String angry[] = { "Passionate", "Aggressive", "Intense", "Silly" };
    private String anxious[] = { "Manic", "Nervous" };
    private String calm[] = { "Ethereal", "Hypnotic", "Warm", "Lazy" };

    public MoreMoodNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MoreMoodNameView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public MoreMoodNameView(Context context) {
        super(context);
        init(context);
    }

    public void setOnMoreMoodNameSelectedListener(
            OnMoreMoodNameSelectedListener l) {
        this.listener = l;
    }

    private void init(final Context context) {
        inflate(getContext(), R.layout.view_moremoodname, this);
        search = (EditText) findViewById(R.id.search);
        listview = (ListView) findViewById(R.id.listview);
        // Must run before the adapter is created, so the adapter receives an already filled list
        // without needing a change notification.
        construct();
        mAdapter = new MoreMoodNameAdapter(context, items);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i,
                    long l) {
                // The cast assumes the adapter returns MoodName items.
                MoodName moodname = (MoodName) adapterView
                        .getItemAtPosition(i);
                // Lowercases the returned object in place, for example "Cheerful" becomes
                // "cheerful", and then passes that same instance on rather than a copy.
                moodname.name = moodname.name.toLowerCase();
                if (listener != null) {
                    listener.onMoreMoodNameSelected(moodname);
                }
            }
        });
    }

    private void construct() {
        // Clearing first means repeated calls do not duplicate entries.
        items.clear();
        for (String moodname : happy) {
            MoodName mood = new MoodName(moodname, "happy");
            items.add(mood);
        }
        for (String moodname : anxious) {
            MoodName mood = new MoodName(moodname, "anxious");
            items.add(mood);
        }
        for (String moodname : romantic) {
            MoodName mood = new MoodName(moodname, "romantic");
            items.add(mood);
        }
        for (String moodname : calm) {
            MoodName mood = new MoodName(moodname, "calm");
            items.add(mood);
        }
        for (String moodname : angry) {
            MoodName mood = new MoodName(moodname, "angry");
            items.add(mood);
        }
        for (String moodname : sad) {
            MoodName mood = new MoodName(moodname, "sad");
            items.add(mood);
        }
    }

}
