// Stand-in for Flurry's FlurryAgent (12.x, the only one served, lacks onStartSession/setCaptureUncaughtExceptions).
// Sessions and events are only logged; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }

    /**
     * Does nothing here; in Flurry this turns capture of uncaught exceptions on or off.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void logEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }
}
