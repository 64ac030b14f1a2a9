/*
 * Tracks one-shot coach marks as boolean flags in the preferences from Pref: a key reads true
 * until complete stores false with a synchronous commit.
 */
package com.zennero.Zennero.util;

public class CoachMarkManager extends Pref{

    // key for COACH_MARK stored in SharedPreferences
    public static final String KEY_SHOW_COMPOSER_COACHMARK = "key_show_composer_coachmark";
    public static final String KEY_SHOW_COMPOSER_BEAT_COACHMARK = "key_show_composer_beat_coachmark";

    public static boolean shouldShow(String key) {
        return getPref().getBoolean(key, true);
    }

    public static void complete(String key) {
        getPref().edit().putBoolean(key, false).commit();
    }


}
