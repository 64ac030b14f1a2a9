/*
 * Creates the analytics engines and starts them in order, Crashlytics before Flurry. The
 * Crashlytics initializer is kept in a static field, so getCrashlyticsInstance returns null until
 * analyzerInit has run. Each call to analyzerInit builds and starts new initializers.
 */
package com.zennero.Zennero.analyzer;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class InitializerManager {
    private static CrashlyticsInitializer crashlyticsInitializer;

    public static void keyHashInit(Context context){
    }

    public static void analyzerInit(Context context){
        List<AnalyzerInitializer> engines = new ArrayList<>();
        engines.add(crashlyticsInitializer = new CrashlyticsInitializer());
        engines.add(new FlurryInitializer());
        for(AnalyzerInitializer i : engines){
            i.onInit(context);
        }
    }

    public static Crashlytics getCrashlyticsInstance(){
        return crashlyticsInitializer != null ? crashlyticsInitializer.getInstance() : null;
    }
}
