/*
 * Starts a Flurry session with the app key and turns off Flurry's capture of uncaught exceptions,
 * so Flurry does not record crashes.
 */
package com.zennero.Zennero.analyzer;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlurryInitializer implements AnalyzerInitializer {
    private final String FlurryApiKey = "YOUR_FLURRY_API_KEY";

    @Override
    public void onInit(Context context) {
        FlurryAgent.onStartSession(context, FlurryApiKey);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        Log.i("Flurry init", "Flurry engine started");

    }
}
