/*
 * Pairs a user with a reason string and a small Value record of a count, username and Facebook
 * name, read from and written to Gson JSON. newExploreUser fills the reason and hands the "user"
 * and "value" elements to their own readers; toJsonObject writes them back the same way. Identity
 * rests on the user alone, so equals and hashCode ignore reason and value.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ExploreUser extends BaseUnit {
	private String reason;
	private User user;
	private Value value;
	
	private static final String reasonKey = "reason";
	private static final String userKey = "user";
	private static final String valueKey = "value";
	
	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = new JsonObject();
		
		// A null reason is written as JSON null, which newExploreUser reads back as null because
		// JSON null is not a primitive.
		obj.addProperty(reasonKey, reason);
		// The "user" and "value" keys are left out when the parser found none.
		if(user != null)
			obj.add(userKey, user.toJsonObject());
		if(value != null)
			obj.add(valueKey, value.toJsonObject());
		
		return obj;
	}
	
	public static ExploreUser newExploreUser(JsonElement data) {
		if(data == null || !data.isJsonObject())
			return null;
		
		ExploreUser expUser = new ExploreUser();
		JsonObject obj = data.getAsJsonObject();
		JsonElement jsonObj = null;
		
		jsonObj = obj.get(reasonKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			expUser.setReason(jsonObj.getAsString());
		}
		
		// Both nested elements go to their readers unchecked. Value.newValue returns null for a
		// missing or non-object element, which leaves value null.
		expUser.setUser(User.newUser(obj.get(userKey)));
		expUser.setValue(Value.newValue(obj.get(valueKey)));
		
		return expUser;
	}
	
	@Override
	public boolean equals(Object o) {
		// An entry with no user equals nothing, not even itself. Otherwise two entries with equal
		// users are equal whatever their reason or value.
		if(getUser() == null || !(o instanceof ExploreUser))
			return false;
		
		return getUser().equals(((ExploreUser) o).getUser());
	}

	@Override
	public int hashCode() {
		// Matches equals: the hash is the user's, or 0 when there is none.
		return getUser() == null ? 0 : getUser().hashCode();
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	public static class Value {
		private int count;
		private String username;
		private String facebookName;
		
		private static final String countKey = "count";
		private static final String usernameKey = "username";
		private static final String facebookNameKey = "facebookName";
		
		public int getCount() {
			return count;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
		
		public String getUsername() {
			return username;
		}
		
		public void setUsername(String username) {
			this.username = username;
		}
		
		public String getFacebookName() {
			return facebookName;
		}
		
		public void setFacebookName(String facebookName) {
			this.facebookName = facebookName;
		}
		
		public static Value newValue(JsonElement data) {
			if(data == null || !data.isJsonObject())
				return null;
			
			Value value = new Value();
			JsonObject obj = data.getAsJsonObject();
			JsonElement jsonObj = null;
			
			jsonObj = obj.get(countKey);
			if(jsonObj != null && jsonObj.isJsonPrimitive())
				value.setCount(jsonObj.getAsInt());
			
			jsonObj = obj.get(usernameKey);
			if(jsonObj != null && jsonObj.isJsonPrimitive())
				value.setUsername(jsonObj.getAsString());
			
			jsonObj = obj.get(facebookNameKey);
			if(jsonObj != null && jsonObj.isJsonPrimitive())
				value.setFacebookName(jsonObj.getAsString());
				
			return value;
		}
		
		public JsonObject toJsonObject() {
			JsonObject obj = new JsonObject();
			
			// count is always written, as 0 when the input had none or it was not a primitive, so
			// the output cannot tell a zero count from a missing one.
			obj.addProperty(countKey, count);
			obj.addProperty(usernameKey, username);
			obj.addProperty(facebookNameKey, facebookName);
			
			return obj;
		}
	}
}
