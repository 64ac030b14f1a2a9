package com.zennero.Zennero.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.BaseActivity;

/**
 * Beats of one mood (extra "mood"), as explored from the discover tab.
 */
public class ExploreBeatActivity extends BaseActivity {

    @InjectView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_beat);
        ButterKnife.inject(this);

        String mood = getIntent().getStringExtra("mood");
        toolbar.setTitle(getString(R.string.explore_mood_title, mood));
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, ExploreBeatListFragment.newInstance(mood)).commit();
        }
    }

    @Override
    protected String getScreenName() {
        return "Auth Explore by mood";
    }
}
