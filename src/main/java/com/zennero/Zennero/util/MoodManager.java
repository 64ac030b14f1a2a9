/*
 * Keeps mood definitions and mood color pairs available to the app. onCreate fetches both from the
 * service and stores their JSON in preferences through Pref, and the getters rebuild objects from
 * that cached JSON. The getters fall back to bundled asset files only when nothing has been
 * cached. A fixed lowercase-keyed lookup separately maps a mood name to a hex color string.
 */
package com.zennero.Zennero.util;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.GeneralService;
import com.zennero.Zennero.unit.MoodColor;
import com.zennero.Zennero.unit.MoodMap;
import com.zennero.Zennero.unit.ZenneroError;

import java.io.IOException;
import java.io.InputStream;

public class MoodManager {

	private MoodManager() {
	}

	/**
	 * Starts both fetches; a success only overwrites the cache when the payload is non-empty, so
	 * an empty reply or an error keeps whatever was cached before.
	 */
	public static void onCreate() {
		 GeneralService.with().getMoodList(
		 new ApiServiceDelegate<MoodMap>() {
		
		 @Override
		 public void success(MoodMap object) {
		 if (object.getMoods().size() > 0)
		 Pref.putCache(Pref.KEY_CACHED_MOODLIST, object.toJson());
		 }
		
		 @Override
		 public void error(ZenneroError error) {
		    // do nothing
		 }
		 });
		
		 GeneralService.with().getMoodColor(new
		 ApiServiceDelegate<MoodColor>() {
		
		 @Override
		 public void success(MoodColor object) {
		 if (object.getColors().size() > 0)
		 Pref.putCache(Pref.KEY_CACHED_MOODCOLORPAIR, object.toJson());
		 }
		
		 @Override
		 public void error(ZenneroError error) {
		     // do nothing
		 }
		 });
	}
	/**
	 * Returns null when the cached JSON fails to parse; the asset file is read only when the cache
	 * key is absent, not when its content is malformed.
	 */
	public static MoodMap getMoodMap() {
		MoodMap moodMap = null;

		if (Pref.getCache(Pref.KEY_CACHED_MOODLIST) != null) {
			try {
				JsonParser parser = new JsonParser();
				moodMap = MoodMap.newMoodMap(parser.parse(Pref
						.getCache(Pref.KEY_CACHED_MOODLIST)));
			} catch (JsonSyntaxException e) {
			}
		} else {
			JsonParser parser = new JsonParser();
			moodMap = MoodMap.newMoodMap(parser.parse(loadJsonFromAssets("mood.json")));
		}

		return moodMap;
	}

	public static MoodColor getMoodColorPair() {
		MoodColor moodColorPairs = null;
		if (Pref.getCache(Pref.KEY_CACHED_MOODCOLORPAIR) != null) {
			try {
				JsonParser parser = new JsonParser();
				moodColorPairs = MoodColor.newMoodColor(parser.parse(Pref
						.getCache(Pref.KEY_CACHED_MOODCOLORPAIR)));
			} catch (JsonSyntaxException e) {
			}
		} else {
			JsonParser parser = new JsonParser();
			moodColorPairs = MoodColor.newMoodColor(parser.parse(loadJsonFromAssets("moodColorPairs.json")));
		}
		return moodColorPairs;
	}

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; returns
	 * null after logging when the file cannot be opened or read.
	 */
	private static String loadJsonFromAssets(String file) {
		String json = null;
		try {
			InputStream is = AppController.getInstance().getAssets().open(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	 /**
	  * The match ignores case because the input is lowercased first, so "Happy" yields FFF18B;
	  * results carry no leading '#', and any unrecognized mood gets the same grey as sad. moodType
	  * must not be null.
	  */
	 public static String getMoodColorStringFromMood(String moodType) {
	        moodType = moodType.toLowerCase();
	        String color = "";
	        if (moodType.equals("happy")) {
	            color = "FFF18B";
	        }else if (moodType.equals("calm")) {
	            color = "8BAEFF";
	        }else if (moodType.equals("anxious")) {
	            color = "9FDA76";
	        }else if (moodType.equals("romantic")) {
	            color = "FF8BE3";
	        }else if (moodType.equals("angry")) {
	            color = "FF9A8B";
	        }else if (moodType.equals("sad")) {
	            color = "C1C1C1";
	        }else
	        	color = "C1C1C1";
	        return color;
	    }
}
