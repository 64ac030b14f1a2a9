/*
 * Creates one Crashlytics kit, registers it with Fabric at construction and exposes it through
 * getInstance.
 */
package com.zennero.Zennero.analyzer;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsAnalyzer
{

    private Crashlytics cInstance;

    public CrashlyticsAnalyzer(Context context)
    {
        cInstance = new Crashlytics();

        // The kit passed to Fabric is the same object stored in cInstance, so getInstance returns
        // the registered kit.
        Fabric.with(context, new Crashlytics[] {
            cInstance
        });
        Log.i("CrashlyticsInitializer", "Crashlytics init");
    }

    public Crashlytics getInstance()
    {
        return cInstance;
    }

    public static final String CRASHLYTICS_KEY_CRASHES = "are_crashes_enabled";
    public static final String CRASHLYTICS_KEY_SESSION_ACTIVATED = "session_activated";

}
