/*
 * Remembers, per coachmark key, whether that coachmark still needs showing, using the preferences
 * from Pref.getPref. A key that was never completed reads as true. complete stores false, so later
 * shouldShow calls for that key return false.
 */
package com.zennero.Zennero.core;

public class CoachmarkManager extends Pref
{
	
	public static final String KEY_SHOW_COMPOSER_COACHMARK= "key_show_composer_coachmark";
	public static final String KEY_SHOW_COMPOSER_BEAT_COACHMARK= "key_show_composer_beat_coachmark";
	
	public static boolean shouldShow(String keyCoachmarkName)
	{
		return getPref().getBoolean(keyCoachmarkName, true);
	}
	
	public static void complete(String keyCoachmarkName)
	{
		getPref().edit().putBoolean(keyCoachmarkName, false).apply();
	
	}
}
