/*
 * Stores small pieces of app state in the application's default SharedPreferences: an
 * activity-unread flag, a pending-update counter, a cached current user as JSON, and plain string
 * cache entries. Each setter opens an editor from getPref and finishes with apply, which updates
 * the in-memory values at once and writes to disk in the background. Setting the unread flag also
 * posts a bus event so that listeners can react to the change.
 */
package com.zennero.Zennero.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.unit.CurrentUser;

public class Pref
{
	// ================= STATIC ================

	public final static String KEY_CACHED_ACTIVITY			= "key_cached_activity_3";
	public final static String KEY_CACHED_MOODLIST			= "key_cached_moodlist";
	public final static String KEY_CACHED_MOODCOLORPAIR		= "key_cached_mood_color_pair";
	public final static String KEY_CACHED_USER				= "key_cached_user";
	public final static String KEY_PENDING_UPDATE_COUNTER	= "key_pending_update_counter";
	public final static String KEY_ACTIVITY_UNREAD			= "key_activity_unread";
	public final static String KEY_SETTING_AUTO_PLAY = "key_setting_auto_play";

	/**
	 * The flag is stored before the event is posted, so if the post throws, the exception is only
	 * logged and the stored value stands.
	 */
	public static void setActivityUnread(boolean isUnread)
	{
		SharedPreferences.Editor e = Pref.edit();
		e.putBoolean(KEY_ACTIVITY_UNREAD, isUnread);
		e.apply();

		try {
			BusProvider.getInstance().post(new BusProvider.OnActivityStatusChangedEvent(isUnread));
			Slog.i(Pref.class, "post OnActivityStatusChangedEvent event");
		} catch (Exception ex) {
			Slog.exception(ex);
		}
	}

	public static boolean getActivityUnread()
	{
		return Pref.getPref().getBoolean(KEY_ACTIVITY_UNREAD, false);
	}

	/**
	 * Stores 0, unlike resetPendingUpdateCounter, which stores -1.
	 */
	public static void setPendingUpdateCounter()
	{
		SharedPreferences.Editor e = Pref.edit();
		e.putInt(KEY_PENDING_UPDATE_COUNTER, 0);
		e.apply();
	}

	/**
	 * The read and the write are two separate steps; from the unset value -1 the first call stores
	 * 0 and the next stores 1.
	 */
	public static void incrementPendingUpdateCounter()
	{
		int cur = getPendingUpdateCounter();
		Pref.edit().putInt(KEY_PENDING_UPDATE_COUNTER, cur+1).apply();
	}

	public static void resetPendingUpdateCounter()
	{
		Pref.edit().putInt(KEY_PENDING_UPDATE_COUNTER, -1).apply();
	}

	/**
	 * Returns -1 when the key was never written or after a reset.
	 */
	public static int getPendingUpdateCounter()
	{
		return Pref.getPref().getInt(KEY_PENDING_UPDATE_COUNTER, -1);
	}


	public static void setCachedCurrentUser(CurrentUser currentUser)
	{
		Pref.getPref().edit().putString(KEY_CACHED_USER, currentUser.toJson()).apply();
	}

	/**
	 * Returns null when no user is cached or the stored text is not valid JSON; a syntax error is
	 * logged, not thrown.
	 */
	public static CurrentUser getCachedCurrentUser()
	{
		CurrentUser currentUser = null;
		if (Pref.getPref().contains(KEY_CACHED_USER))
		{
			JsonParser parser = new JsonParser();
			try
			{
				JsonElement element = parser.parse(Pref.getPref()
						.getString(KEY_CACHED_USER, null));
				currentUser = CurrentUser.newCurrentUser(element);
			}
			catch (JsonSyntaxException ex)
			{
				Slog.exception(ex);
			}
		}
		return currentUser;
	}


	// ================= STATIC ================
	public static SharedPreferences getPref()
	{
		// Looked up from the application instance on each call, so callers need no Activity
		// context.
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
	}

	private static SharedPreferences.Editor edit()
	{
		return Pref.getPref().edit();
	}

	protected Pref() {}

	public static void putCache(String key, String value)
	{
		getPref().edit().putString(key, value).apply();
	}

	public static String getCache(String key)
	{
		return getPref().getString(key, null);
	}
}
