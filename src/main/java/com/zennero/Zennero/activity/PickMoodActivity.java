/*
 * Hosts PickMoodFragment full screen and returns the picked mood as "mood_key" and "mood_value"
 * extras with RESULT_OK; back returns RESULT_CANCELED.
 */
package com.zennero.Zennero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;

import com.zennero.Zennero.R;
import com.zennero.Zennero.fragment.PickMoodFragment;

public class PickMoodActivity extends ActionBarActivity {

    private PickMoodFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_mood);

        // The fragment is added only on first creation; after recreation the fragment manager has
        // restored it, so it is looked up by its container id instead.
        if (savedInstanceState == null) {
            mainFragment = new PickMoodFragment() {
                @Override
                public void onResult(Pair<String, String> item) {
                    // Returns the picked mood with RESULT_OK and finishes the activity.
                    Intent data = new Intent();
                    data.putExtra("mood_key", item.first);
                    data.putExtra("mood_value", item.second);
                    PickMoodActivity.this.setResult(RESULT_OK, data);
                    PickMoodActivity.this.finish();
                }
            };
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
        } else {
            mainFragment = (PickMoodFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is already in place when the back press finishes
        // the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
