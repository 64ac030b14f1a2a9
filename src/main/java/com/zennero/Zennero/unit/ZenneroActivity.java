/*
 * Holds one activity entry: its id, numeric type, owner, post time, read flag and a details object
 * with the user, beat, echo, Facebook name or version string that activity carries.
 * newZenneroActivity fills every field by Gson reflection, with field names as JSON keys and
 * custom readers for beats, users, music and places. getType maps the stored code to an enum, and
 * the user-to-version accessors all go through details.
 */
package com.zennero.Zennero.unit;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class ZenneroActivity {
	private int activity_id;
	private int activity_type_id;
	private Details details;
	private int ownerId;
	private String postTime;
	private int read;
	
	/**
	 * Reads one activity of a server answer, its users, beats and songs read as the program's
	 * requests read them.
	 */
	public static ZenneroActivity newZenneroActivity(JsonElement json) {
		// A new Gson is built on each call. A null json yields null, and missing keys leave fields
		// at 0 or null.
		return new GsonBuilder()
				.registerTypeAdapter(Beat.class, new Beat.BeatDeserializer())
				.registerTypeAdapter(User.class, new User.UserDeserializer())
				.registerTypeAdapter(AbstractMusic.class, new AbstractMusic.AbstractMusicDeserializer())
				.registerTypeAdapter(Place.class, new Place.PlaceDeserializer())
				.create().fromJson(json, ZenneroActivity.class);
	}
	
	/**
	 * Example: 7 gives MENTION_IN_COMMENT and 12 gives NEW_UPDATE_AVAILABLE, while 0, negatives
	 * and any code above 12 give UNKNOWN.
	 */
	public static ZenneroActivityType getTypeFromInt(int type) {
		ZenneroActivityType t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_UNKNOWN;
		switch (type) {
			case 1:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER_REQUEST;
				break;
			case 2:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER;
				break;
			case 3:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_LIKE;
				break;
			case 4:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_COMMENT;
				break;
			case 5:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_ECHO;
				break;
			case 6:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION;
				break;
			case 7:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION_IN_COMMENT;
				break;
			case 8:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION_IN_ECHO;
				break;
			case 9:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FRIEND_FROM_FACEBOOK;
				break;
			case 10:
			case 11:
				// Types 10 and 11 are reported as unknown
				break;
			case 12:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_UPDATE_AVAILABLE;
				break;
			default:
				t = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_UNKNOWN;
				break;
		}
		
		return t;
	}
	
	@Override
	public boolean equals(Object o) {
		if((o instanceof ZenneroActivity)) {
			ZenneroActivity other = (ZenneroActivity)o;
			// Equality is by id alone, and id 0 counts as unset, so an activity with id 0 equals
			// nothing, itself included.
			if((this.getActivityId() == other.getActivityId()) && getActivityId() != 0) {
				return true;
			}
		}
		
		return false;
	}
	
	public int getActivityId() {
		return activity_id;
	}
	
	public void setActivityId(int activityId) {
		this.activity_id = activityId;
	}
	
	public ZenneroActivityType getType() {
		return getTypeFromInt(activity_type_id);
	}
	
	public void setType(int type) {
		this.activity_type_id = type;
	}
	
	public int getOwnerId() {
		return this.ownerId;
	}
	
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	
	public boolean isReadState() {
		// Only the value 1 counts as read; the setter stores 1 or 0.
		return (read == 1) ? true : false;
	}
	
	public void setReadState(boolean readState) {
		this.read = (readState) ? 1 : 0;
	}
	
	public String getPostTime() {
		return this.postTime;
	}
	
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	
	public User getUser() {
		// Nothing in this class assigns details except parsing. When the JSON had no details
		// object, or the activity was built with new, these accessors throw NullPointerException.
		return this.details.user;
	}
	
	public void setUser(User user) {
		this.details.user = user;
	}
	
	public Beat getBeat() {
		return this.details.beat;
	}
	
	public void setBeat(Beat beat) {
		this.details.beat = beat;
	}
	
	public Echo getEcho() {
		return this.details.echo;
	}
	
	public void setEcho(Echo echo) {
		this.details.echo = echo;
	}
	
	public String getFacebookUsername() {
		return this.details.facebookUsername;
	}
	
	public void setFacebookUsername(String facebookUsername) {
		this.details.facebookUsername = facebookUsername;
	}
	
	public String getNewVersionCode() {
		return this.details.android_version;
	}
	
	public void setNewVersionCode(String newVersionCode) {
		this.details.android_version = newVersionCode;
	}
	
	/**
	 * A non-static inner holder whose field names are the JSON keys inside "details". User and
	 * beat go through the registered readers, and echo is read by reflection.
	 */
	private class Details {
		User user;
		Beat beat;
		Echo echo;
		String facebookUsername;
		String android_version;
	}
	
	/**
	 * Ordinals match codes only for 1 to 9; NEW_UPDATE_AVAILABLE has ordinal 10 but code 12, so
	 * convert through getTypeFromInt, not by ordinal.
	 */
	public enum ZenneroActivityType {
		ZENNERO_ACTIVITY_TYPE_UNKNOWN,
		ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER_REQUEST,
		ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER,
		ZENNERO_ACTIVITY_TYPE_LIKE,
		ZENNERO_ACTIVITY_TYPE_COMMENT,
		ZENNERO_ACTIVITY_TYPE_ECHO,
		
		ZENNERO_ACTIVITY_TYPE_MENTION,
		ZENNERO_ACTIVITY_TYPE_MENTION_IN_COMMENT,
		ZENNERO_ACTIVITY_TYPE_MENTION_IN_ECHO,
		ZENNERO_ACTIVITY_TYPE_NEW_FRIEND_FROM_FACEBOOK,
		ZENNERO_ACTIVITY_TYPE_NEW_UPDATE_AVAILABLE,
	}
}
