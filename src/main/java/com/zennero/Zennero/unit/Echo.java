/*
 * Carries one echo: its id, the beat id, mood name and color, message, post time and an optional
 * posting user. newEcho reads each key on its own, and toJsonObject writes the same keys back,
 * with the user nested through User's own reader and writer. ZenneroActivity registers no reader
 * for this class, so there Gson fills an echo by reflection using the @SerializedName names.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Echo extends BaseUnit {
	@SerializedName("echo_id")
	private int echoId;
	
	@SerializedName("beat_id")
	private int beatId;
	
	@SerializedName("mood_name")
	private String moodName;
	
	@SerializedName("mood_color")
	private String moodColor;
	
	@SerializedName("message")
	private String message;
	
	@SerializedName("post_time")
	private String postTime;
	
	private User user;
	
	private static final String echoIdKey = "echo_id";
	private static final String beatIdKey = "beat_id";
	private static final String userKey = "user";
	private static final String moodNameKey = "mood_name";
	private static final String moodColorKey = "mood_color";
	private static final String messageKey = "message";
	private static final String postTimeKey = "post_time";
	
	public Echo() {
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = new JsonObject();
		
		// A null String field goes in as JSON null through addProperty. newEcho skips it because
		// JSON null is not a primitive, so null survives a round trip.
		obj.addProperty(echoIdKey, echoId);
		obj.addProperty(beatIdKey, beatId);
		obj.addProperty(moodNameKey, moodName);
		obj.addProperty(moodColorKey, moodColor);
		obj.addProperty(messageKey, message);
		obj.addProperty(postTimeKey, postTime);
		
		// The user key is written only when a user is set, so output for an echo without one has
		// no "user" entry at all.
		if(getUser() != null) {
			obj.add(userKey, user.toJsonObject());
		}
		
		return obj;
	}
	
	public static Echo newEcho(JsonElement data) {
		// Missing or non-object input gives null rather than an empty echo. Any absent key or
		// non-primitive value leaves that field at 0 or null.
		if(data == null || !data.isJsonObject()) return null;
	
		Echo echo = new Echo();
		JsonObject obj = data.getAsJsonObject();
		JsonElement jsonObj = null;
		
		jsonObj = obj.get(echoIdKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			echo.setEchoId(jsonObj.getAsInt());
		}
		
		jsonObj = obj.get(beatIdKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			echo.setBeatId(jsonObj.getAsInt());
		}
		
		jsonObj = obj.get(userKey);
		// Unlike the other keys, user gets no type check here, so User.newUser receives whatever
		// element sits under the key.
		if(jsonObj != null) {
			echo.setUser(User.newUser(jsonObj));
		}

		jsonObj = obj.get(moodNameKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			echo.setMoodName(jsonObj.getAsString());
		}
		
		jsonObj = obj.get(moodColorKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			echo.setMoodColor(jsonObj.getAsString());
		}
		
		jsonObj = obj.get(messageKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			echo.setMessage(jsonObj.getAsString());
		}
		
		jsonObj = obj.get(postTimeKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			echo.setPostTime(jsonObj.getAsString());
		}
		
		return echo;
	}

	public int getEchoId() {
		return echoId;
	}

	public void setEchoId(int echoId) {
		this.echoId = echoId;
	}

	public int getBeatId() {
		return beatId;
	}

	public void setBeatId(int beatId) {
		this.beatId = beatId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getMoodName() {
		return moodName;
	}

	public void setMoodName(String moodName) {
		this.moodName = moodName;
	}

	public String getMoodColor() {
		return moodColor;
	}

	public void setMoodColor(String moodColor) {
		this.moodColor = moodColor;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
}
