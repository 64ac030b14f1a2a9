/*
 * Holds moods as an ordered list of (mood, sub-moods) pairs and writes the same shape back. The
 * pairs are read from a JSON object whose values are string arrays, and the list follows the entry
 * order of the parsed object.
 */
package com.zennero.Zennero.unit;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class MoodMap extends BaseUnit {
	private ArrayList<Pair<String, ArrayList<String>>> moods = new ArrayList<Pair<String, ArrayList<String>>>();

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = new JsonObject();
		
		for(Pair<String, ArrayList<String>> mood : moods) {
			JsonArray sub = new JsonArray();
			for(String m: mood.second) {
				sub.add(new JsonPrimitive(m));
			}
			obj.add(mood.first, sub);
		}
		
		return obj;
	}

	public static MoodMap newMoodMap(JsonElement data) {
		if(data == null || !data.isJsonObject()) return null;
		
		MoodMap moodMap = new MoodMap();
		JsonObject obj = data.getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> moodSet = obj.entrySet();
		for(Map.Entry<String, JsonElement> moodEntry : moodSet) {
			
			JsonElement values = moodEntry.getValue();
			ArrayList<String> subMoodList = new ArrayList<String>();
			// A value that is not an array still keeps its mood, with an empty list. For example,
			// {"calm":["still","quiet"],"sad":3} gives (calm,[still,quiet]) and (sad,[]).
			if(values != null && values.isJsonArray()) {
				JsonArray array = values.getAsJsonArray();
				for(int i = 0; i < array.size(); i++) {
					subMoodList.add(array.get(i).getAsString());
				}
			}
			moodMap.moods.add(new Pair<String, ArrayList<String>>(moodEntry.getKey(), subMoodList));
		}
		
		return moodMap;
	}
	
	/**
	 * Returns the live list, so changes made through it show up in the next toJsonObject.
	 */
	public ArrayList<Pair<String, ArrayList<String>>> getMoods() {
		return this.moods;
	}
}
