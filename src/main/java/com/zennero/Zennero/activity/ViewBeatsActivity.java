/*
 * Lists beats for the mood named in the "mood" extra, under the title "Explore <mood>", by hosting
 * an anonymous HomeFragment subclass. Its loadData clears the shared id list and asks the model
 * for a first page. Its onLoadMore adds the ids of the beats already in the model's list and asks
 * again, 10 at a time. The fragment is added only on first creation and found again by container
 * id after the activity is recreated. Back presses go to the fragment first.
 */
package com.zennero.Zennero.activity;

import android.os.Bundle;

import com.zennero.Zennero.R;
import com.zennero.Zennero.fragment.HomeFragment;
import com.zennero.Zennero.unit.Beat;

import java.util.ArrayList;
import java.util.List;

public class ViewBeatsActivity extends StackActivity {

    private HomeFragment mainFragment;
    private String moodName;
    private List<Integer> beatIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_beat);


        if (getIntent().getExtras() != null)
            moodName = getIntent().getExtras().getString("mood");

        // Without a mood no fragment is created, so mainFragment stays null.
        if (moodName != null) {
            setTitle("Explore " + moodName);

        if (savedInstanceState == null) {

            mainFragment = new HomeFragment() {
                @Override
                protected void loadData() {
                    // beatIds is shared by the first load and later pages; clearing it makes a
                    // reload start from none.
                    beatIds.clear();
                    // load first page
                    getModel().exploreWithMood(moodName, 0d, 0d, beatIds, 10);
                }

                @Override
                protected void onLoadMore() {
                    // Assumes the model's list holds Beat objects.
                    List<Beat> beats = (List<Beat>)getModel().getList();
                    for(Beat beat: beats)
                        beatIds.add(beat.getBeatId());
                    // loadmore data here
                    getModel().exploreWithMood(moodName, 0d, 0d, beatIds, 10);
                }
            };

            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mainFragment)
                    .commit();
        } else {
            // After the activity is recreated, the system has already put the fragment back, so it
            // is looked up rather than added a second time.
            mainFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }

        }

    }

    @Override
    public void onBackPressed() {
        // no fragment exists when no mood was given
        if (mainFragment == null || !mainFragment.onBackPressed())
            super.onBackPressed();
    }
}
