/*
 * Wraps the app's default SharedPreferences with typed accessors for an unread-activity flag, a
 * pending-update counter and the cached current user, plus a generic string cache get/put used by
 * other utilities. Every write goes through apply(), so the in-memory value changes at once while
 * the disk write happens in the background.
 */
package com.zennero.Zennero.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.events.UnreadActivityNumberChangedEvent;
import com.zennero.Zennero.unit.CurrentUser;

import timber.log.Timber;

public class Pref {
	public static final String KEY_SETTING_AUTO_PLAY = "key_setting_auto_play";
	public static final String KEY_CACHED_MOODLIST = "key_cached_moodlist";
	public static final String KEY_CACHED_MOODCOLORPAIR = "key_cached_mood_color_pair";
	public static final String KEY_ACTIVITY_UNREAD = "key_activity_unread";
	public static final String KEY_CACHED_USER = "key_cached_user";
	public static final String KEY_PENDING_UPDATE_COUNTER = "key_pending_update_counter";
	public static final String KEY_CACHED_ACTIVITY = "key_cached_activity_3";

	protected Pref() {
	}

	/**
	 * The flag is stored before the event is posted, so a failed post is only logged and the
	 * stored value stays changed.
	 */
	public static void setActivityUnread(boolean status) {
		SharedPreferences.Editor editor = Pref.edit();
		editor.putBoolean(KEY_ACTIVITY_UNREAD, status);
		editor.apply();

        try {
        	UnreadActivityNumberChangedEvent activityStatusChangedEvent = new UnreadActivityNumberChangedEvent();
        	AppController.getInstance().getEventBus().post(activityStatusChangedEvent);
			Timber.i("post OnActivityStatusChangedEvent event");
        } catch (Exception e) {
			Timber.e(e, "unavailable to post activity");
        }
    }
	
	public static boolean getActivityUnread() {
		return Pref.getPref().getBoolean(KEY_ACTIVITY_UNREAD, false);
	}
	
	/**
	 * Starts counting at 0; resetPendingUpdateCounter instead writes -1, the same value
	 * getPendingUpdateCounter reports when nothing is stored.
	 */
	public static void setPendingUpdateCounter() {
		SharedPreferences.Editor editor = Pref.edit();
		editor.putInt(KEY_PENDING_UPDATE_COUNTER, 0);
		editor.apply();

    }
	
	/**
	 * Reads the value and then writes it: from the -1 default, one call stores 0 and a second
	 * stores 1.
	 */
	public static void incrementPendingUpdateCounter() {
		int counter = getPendingUpdateCounter();
		Pref.edit().putInt(KEY_PENDING_UPDATE_COUNTER, ++counter).apply();
    }
	
	public static void resetPendingUpdateCounter() {
		Pref.edit().putInt(KEY_PENDING_UPDATE_COUNTER, -1).apply();
    }
	
	public static int getPendingUpdateCounter() {
		return Pref.getPref().getInt(KEY_PENDING_UPDATE_COUNTER, -1);
	}
	
	public static void setCachedCurrentUser(CurrentUser user) {
		Pref.getPref().edit().putString(KEY_CACHED_USER, user.toJson()).apply();
	}
	
	/**
	 * Returns null when no user is cached or when the stored JSON fails to parse.
	 */
	public static CurrentUser getCachedCurrentUser() {
		CurrentUser user = null;
		if (Pref.getPref().contains(KEY_CACHED_USER)) {
			JsonParser parser = new JsonParser();
			try {
				JsonElement elem = parser.parse(Pref.getPref().getString(KEY_CACHED_USER, null));
				user = CurrentUser.newCurrentUser(elem);
			} catch (JsonSyntaxException e) {
			    Timber.e(e, "JsonSynctaxException");
			}
		}
		return user;
	}

	/**
	 * Resolved on every call from the application instance, so AppController must be initialised
	 * before any accessor runs.
	 */
	public static SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
	}

	private static SharedPreferences.Editor edit() {
		return Pref.getPref().edit();
	}

	public static void putCache(String key, String value) {
		Pref.getPref().edit().putString(key, value).apply();
	}

	/**
	 * Returns null for an absent key, which MoodManager uses to decide between cached JSON and
	 * bundled assets.
	 */
	public static String getCache(String key) {
		return Pref.getPref().getString(key, null);
	}
}
