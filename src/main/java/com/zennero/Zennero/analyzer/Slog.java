/*
 * Logging helper whose i, w, e and wtf methods join their arguments into one message and send it
 * to Crashlytics or to logcat. With skipCrashlytics false, debug builds log to Crashlytics with a
 * priority and the caller's simple class name as tag, while other builds send only the message
 * text. Logcat is written only when skipCrashlytics is true and debug mode is on; otherwise
 * nothing is logged.
 */
package com.zennero.Zennero.analyzer;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zennero.Zennero.BaseApplication;

public class Slog {
    private static boolean skipCrashlytics = false;
    /**
     * Read once when the class loads, so a later change to BaseApplication.debugMode is not seen.
     */
    private static boolean debugMode = BaseApplication.debugMode;
    private static Slog singleton;
    private static String assignedTag;

    private Slog(){}

    /***
     * Change Tag For Current Application In One Time
     */
    public Slog(String tg){
        assignedTag = tg;
    }
    public static void i(Class tag, Object...params){
        String info = stringConstructor(params);
        if(!skipCrashlytics && debugMode){
            Crashlytics.log(Log.INFO, tag.getSimpleName(), info);
        }else if(!skipCrashlytics){
            Crashlytics.log(info);
        }else if(debugMode){
            Log.i(tag.getSimpleName(), info);
        }
    }

    public static void wtf(Class tag, Object...params){
        String info = stringConstructor(params);
        if(!skipCrashlytics && debugMode){
            // Both wtf and e use the ERROR priority for Crashlytics, since it has no separate
            // level for wtf.
            Crashlytics.log(Log.ERROR, tag.getSimpleName(), info);
        }else if(!skipCrashlytics){
            Crashlytics.log(info);
        } else if(debugMode){
            Log.wtf(tag.getSimpleName(), info);
        }
    }

    public static void e(Class tag, Object...params){
        String info = stringConstructor(params);
        if(!skipCrashlytics && debugMode){
            Crashlytics.log(Log.ERROR, tag.getSimpleName(), info);
        }else if(!skipCrashlytics){
            Crashlytics.log(info);
        } else if(debugMode){
            Log.e(tag.getSimpleName(), info);
        }
    }

    public static void w(Class tag, Object...params){
        String info = stringConstructor(params);
        if(!skipCrashlytics && debugMode){
            Crashlytics.log(Log.WARN, tag.getSimpleName(), info);
        }else if(!skipCrashlytics){
            Crashlytics.log(info);
        } else if(debugMode){
            Log.w(tag.getSimpleName(), info);
        }
    }

    /**
     * Throwables go to Crashlytics as non-fatal exceptions, or are printed to standard error only
     * in debug mode when Crashlytics is skipped.
     */
    public static void exception(Throwable ex){
        if(!skipCrashlytics){
            Crashlytics.logException(ex);
        }else if(debugMode){
            ex.printStackTrace();
        }
    }

    /**
     * Each argument is followed by a space and null becomes the word null, so ("Username", null)
     * yields "Username null " with a trailing space.
     */
    private static String stringConstructor(Object...params){
        final StringBuilder builder = new StringBuilder();
        for(Object o : params){
            if(o==null){
                builder.append("null ");
            }else{
                builder.append(o.toString()).append(" ");
            }
        }
        return builder.toString();
    }
}
