/*
 * Common hook that lets each analytics engine start with a context.
 */
package com.zennero.Zennero.analyzer;

import android.content.Context;

public interface AnalyzerInitializer {
    void onInit(Context context);
}
