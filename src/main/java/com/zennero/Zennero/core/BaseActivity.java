/*
 * Base for the app's activities: it exposes the launching intent's extras, reports each resumed
 * screen to GoogleAnalyzer under a name the subclass supplies, and forwards errors to the
 * AppController singleton.
 */
package com.zennero.Zennero.core;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.unit.ZenneroError;

public abstract class BaseActivity extends ActionBarActivity {


    protected Bundle options() {

        return getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : null;
    }



    @Override
    public void onResume() {
        super.onResume();

        String sn = getScreenName();
        if (sn != null) {
            GoogleAnalyzer.measureScreen(sn);
        }

    }

    @Deprecated
    public void handleError(ZenneroError error) {
        AppController.getInstance().handleError(error);
    }

    /**
     * Returning null makes onResume skip the analytics call for that screen.
     */
    protected abstract String getScreenName();

}
