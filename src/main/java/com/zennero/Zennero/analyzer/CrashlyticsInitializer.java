/*
 * Starts Crashlytics with a context and keeps its shared instance. getInstance returns null until
 * onInit has run.
 */
package com.zennero.Zennero.analyzer;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsInitializer implements AnalyzerInitializer {
    private Crashlytics cInstance;

    @Override
    public void onInit(Context context) {
        Crashlytics.start(context);
        cInstance = Crashlytics.getInstance();
        Log.i("Crashlytics init", "Crashlytics engine started");
    }

    public Crashlytics getInstance(){
        return cInstance;
    }
}
