/*
 * Extends the user model with the signed-in account's session token, email and token expiry.
 * newCurrentUser reads those three keys itself, then parses the same JSON through User.newUser and
 * copies the profile fields across. toJsonObject adds the three keys on top of the parent's
 * output. The nested adapter turns an org.json object into this model by reparsing its text with
 * Gson, and updateCurrentUser refreshes profile data from a newer copy.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.zennero.Zennero.core.ModelAdapter;

import org.json.JSONObject;

public class CurrentUser extends User{
	@SerializedName(sessionTokenKey)
	private String sessionToken;
	@SerializedName(emailKey)
	private String email;
	@SerializedName(expireTimeKey)
	private String expireTime;
	
	private static final String sessionTokenKey = "session_token";
	private static final String emailKey = "email";
	private static final String expireTimeKey = "expire_time";

	public static class UserModelAdapter implements ModelAdapter<CurrentUser>{

		private String sessionTokenKey = "session_token";
		private String emailKey = "email";
		@Override
		public CurrentUser adapt(JSONObject json) {
			CurrentUser user = null;
			try {
				// Converts between the two JSON libraries through a string round trip; any failure
				// is printed and null is returned.
				JsonParser _parser = new JsonParser();
				user = CurrentUser.newCurrentUser(_parser.parse(json
						.toString()));
			} catch (Exception e) {
				e.printStackTrace();

			}
			return user;
		}

		
	}
	
	/* (non-Javadoc)
	 * @see com.zennero.Zennero.unit.User#toJsonObject()
	 */
	@Override
	public JsonObject toJsonObject(){
		// Builds on the parent's JSON; a null email, token or expiry is written as JSON null.
		JsonObject u =  super.toJsonObject();
		u.addProperty(emailKey, getEmail());
		u.addProperty(sessionTokenKey, getSessionToken());
		u.addProperty(expireTimeKey, getExpireTime());
		return u;
	}
	
	static public CurrentUser newCurrentUser(JsonElement data)
	{
		CurrentUser retVal = null;
		if (data != null && data.isJsonObject()){
			retVal = new CurrentUser();
			JsonObject object = data.getAsJsonObject();
			JsonElement element = object.get(sessionTokenKey);
			if (element != null && element.isJsonPrimitive()){
				retVal.setSessionToken(element.getAsString());
			}
			
			element = object.get(emailKey);
			if (element != null && element.isJsonPrimitive()){
				retVal.setEmail(element.getAsString());
			}

			element = object.get(expireTimeKey);
			if (element != null && element.isJsonPrimitive()){
				retVal.setExpireTime(element.getAsString());
			}
			// The same data is parsed a second time as a plain User, so the inherited fields
			// follow User's own parsing rules before being copied over.
			User user = User.newUser(data);
			if (user != null){
				retVal.setArtistGroup(user.getArtistGroup());
				retVal.setDisplayUsername(user.getDisplayUsername());
				retVal.setFollowerStatus(user.getFollowerStatus());
				retVal.setFollowingStatus(user.getFollowingStatus());
				retVal.setNumberOfActiveRequest(user.getNumberOfActiveRequest());
				retVal.setNumberOfBeat(user.getNumberOfBeat());
				retVal.setNumberOfFollower(user.getNumberOfFollower());
				retVal.setNumberOfFollowing(user.getNumberOfFollowing());
				retVal.setPrivateMode(user.isPrivateMode());
				retVal.setProfileCoverBeatUrl(user.getProfileCoverBeatUrl());
				retVal.setProfilePicUrl(user.getProfilePicUrl());
				retVal.setProfilePicUrl200(user.getProfilePicUrl200());
				retVal.setUserDescription(user.getUserDescription());
				retVal.setUserId(user.getUserId());
				retVal.setUserDescription(user.getUserDescription());
				retVal.setUsername(user.getUsername());
				retVal.setVerified(user.isVerified());
			}
		}
		
		return retVal;
	}
	
	public void updateCurrentUser(CurrentUser user){
		// Copies profile and count fields only. userId, username, follower and following status,
		// session token, email and expiry keep their current values, and a null argument changes
		// nothing.
		if (user != null){
			this.setArtistGroup(user.getArtistGroup());
			this.setDisplayUsername(user.getDisplayUsername());
			this.setNumberOfFollowing(user.getNumberOfFollowing());
			this.setNumberOfFollower(user.getNumberOfFollower());
			this.setNumberOfActiveRequest(user.getNumberOfActiveRequest());
			this.setPrivateMode(user.isPrivateMode());
			this.setProfilePicUrl(user.getProfilePicUrl());
			this.setProfilePicUrl200(user.getProfilePicUrl200());
			this.setProfileCoverBeatUrl(user.getProfileCoverBeatUrl());
			this.setVerified(user.isVerified());
			this.setNumberOfBeat(user.getNumberOfBeat());
			this.setUserDescription(user.getUserDescription());
		}
	}
	
	public String getSessionToken() {
		return sessionToken;
	}





	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}





	public String getEmail() {
		return email;
	}





	public void setEmail(String email) {
		this.email = email;
	}





	public String getExpireTime() {
		return expireTime;
	}





	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
