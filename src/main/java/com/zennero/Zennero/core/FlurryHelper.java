/*
 * Forwards a named event to Flurry analytics; LIKE is one such event name.
 */
package com.zennero.Zennero.core;

import com.flurry.android.FlurryAgent;

public class FlurryHelper
{
	public final static String LIKE = "beatCardLikeBeat";
	
	public static void log(String logTitle)
	{
		FlurryAgent.logEvent(logTitle);	
	}
}
