/*
 * Holds a map from mood name to color string. It is filled from every entry of a JSON object and
 * written back as a flat object of the same pairs.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MoodColor extends BaseUnit {
	private Map<String, String> colors = new HashMap<String, String>();
	
	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = new JsonObject();
		
		for(String moodName: colors.keySet()) {
			obj.addProperty(moodName, colors.get(moodName));
		}
		
		return obj;
	}
	
	public static MoodColor newMoodColor(JsonElement data) {
		if(data == null || !data.isJsonObject()) return null;
		
		MoodColor moodColor = new MoodColor();
		
		Set<Map.Entry<String, JsonElement>> keys = data.getAsJsonObject().entrySet();
		for(Map.Entry<String, JsonElement> val : keys) {
			// Each value is read with getAsString, so the values are expected to be strings or
			// other primitives.
			moodColor.colors.put(val.getKey(), val.getValue().getAsString());
		}
		
		return moodColor;
	}

	public Map<String, String> getColors() {
		return colors;
	}
}
