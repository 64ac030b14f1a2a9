package com.zennero.Zennero.activity;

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

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so it is looked up instead of being added twice.
        if (savedInstanceState == null) {
            mainFragment = new PickMoodFragment() {
                @Override
                public void onResult(Pair<String, String> item) {
                    // Sets RESULT_OK with no data and does not finish the activity.
                    PickMoodActivity.this.setResult(RESULT_OK);
                }
            };
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
        } else {
            mainFragment = (PickMoodFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when back finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
