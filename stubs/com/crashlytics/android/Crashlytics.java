// Stand-in for Crashlytics (com.crashlytics.android is not served): messages and exceptions go to logcat, nothing is sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static Crashlytics instance;

    public Crashlytics() {
        synchronized (Crashlytics.class) {
            instance = this;
        }
    }

    /**
     * The context is ignored and no crash reporting is set up, unlike Crashlytics, whose start
     * initialises reporting.
     */
    public static synchronized void start(Context context) {
        if (instance == null) {
            new Crashlytics();
        }
    }

    /** The kit made by start() or by the app; null before either. */
    public static synchronized Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }
}
