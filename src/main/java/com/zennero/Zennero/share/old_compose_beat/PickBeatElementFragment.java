/*
 * Base for compose fragments: each resume reports the subclass's screen name to analytics unless
 * it is null, and each subclass must handle back presses.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.support.v4.app.Fragment;

import com.zennero.Zennero.analyzer.GoogleAnalyzer;

public abstract class PickBeatElementFragment extends Fragment {

    @Override
    public void onResume() {

        super.onResume();
        String screenName = getScreenName();
        if(screenName != null) GoogleAnalyzer.measureScreen(screenName);
    }

    public abstract String getScreenName();

    public abstract void onBackPressed();
}
