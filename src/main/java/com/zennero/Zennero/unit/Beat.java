/*
 * Models a posted beat: a message with location, mood, photo, like and echo counts and flags, an
 * owner and an attached song. newBeat builds it field by field from a Gson tree, handing the
 * nested song to AbstractMusic.newMusic and the owner to User.newUser, and toJsonObject writes the
 * same keys back. The @SerializedName annotations carry those same key constants for reflective
 * Gson use. Two beats are equal only when they share a nonzero beat id.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.zennero.Zennero.core.ModelAdapter;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class Beat extends BaseUnit {

	/**
	 * The annotations may refer to key constants declared further down because those are
	 * compile-time constant strings.
	 */
	@SerializedName(beatIdKey)
	private int beatId;
	@SerializedName(hashedIdKey)
	private String hashedId;
	@SerializedName(messageKey)
	private String message;
	@SerializedName(locationIdKey)
	private String locationId;
	@SerializedName(locationNameKey)
	private String locationName;
	@SerializedName(musicKey)
	private AbstractMusic beatMusic;
	@SerializedName(ownerKey)
	private User owner;
	@SerializedName(userGeneratedPhotoUrlKey)
	private String userGeneratedPhotoUrl;
	@SerializedName(userGeneratedPhotoUrl200Key)
	private String userGeneratedPhotoUrl200;
	@SerializedName(numberOfLikeKey)
	private int numberOfLike;
	@SerializedName(numberOfEchoedKey)
	private int numberOfEchoed;
	@SerializedName(likeStatusKey)
	private boolean liked;
	@SerializedName(echoStatusKey)
	private boolean echoed;
	/**
	 * Read only when the song key holds an object; it decides whether newMusic may swap an iTunes
	 * song for its SoundCloud version.
	 */
	@SerializedName(needScKey)
	private boolean scNeed;
	@SerializedName(postTimeKey)
	private String postTime;
	@SerializedName(moodColorKey)
	private String moodColor;
	@SerializedName(moodNameKey)
	private String mood;

	private static final String beatIdKey = "beat_id";
	private static final String hashedIdKey = "hashed_beat_id";
	private static final String messageKey = "message";
	private static final String locationIdKey = "location_id";
	private static final String locationNameKey = "location_name";
	private static final String musicKey = "song";
	private static final String ownerKey = "owner";
	private static final String userGeneratedPhotoUrlKey = "user_generated_photo_url";
	private static final String userGeneratedPhotoUrl200Key = "user_generated_photo_200_url";
	private static final String numberOfLikeKey = "like_count";
	private static final String numberOfEchoedKey = "new_echo_count";
	private static final String likeStatusKey = "like_status";
	private static final String echoStatusKey = "new_echo_status";
	private static final String needScKey = "scNeed";
	private static final String postTimeKey ="post_time";
	private static final String moodColorKey = "mood_color";
	private static final String moodNameKey = "mood_name";
	
	/**
	 * Gson adapter that delegates to newBeat, so this field-by-field parsing applies wherever Gson
	 * meets a Beat.
	 */
	public static class BeatDeserializer implements JsonDeserializer<Beat>{

		@Override
		public Beat deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
				return newBeat(json);
			
		}
		
	}
	
	public static class BeatModelAdapter implements ModelAdapter<Beat> {

		@Override
		public Beat adapt(JSONObject json) {
			Beat beat = null ;
			
			return beat;
		}

		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennero.Zennero.unit.BaseUnit#toJsonObject()
	 */
	@Override
	public JsonObject toJsonObject() {
		// Writes every scalar field. Gson's addProperty stores a null string as JSON null, so
		// absent text fields still appear in the output with a null value.
		JsonObject entry = new JsonObject();
		entry.addProperty(beatIdKey, beatId);
		entry.addProperty(hashedIdKey, hashedId);
		entry.addProperty(numberOfEchoedKey, numberOfEchoed);
		entry.addProperty(numberOfLikeKey, numberOfLike);
		entry.addProperty(likeStatusKey, isLiked());
		entry.addProperty(echoStatusKey, isEchoed());
		entry.addProperty(locationIdKey, locationId);
		entry.addProperty(locationNameKey, locationName);
		entry.addProperty(messageKey, message);
		entry.addProperty(needScKey, isScNeed());
		entry.addProperty(postTimeKey, postTime);
		entry.addProperty(userGeneratedPhotoUrl200Key, userGeneratedPhotoUrl200);
		entry.addProperty(userGeneratedPhotoUrlKey, userGeneratedPhotoUrl);
		entry.addProperty(moodColorKey, moodColor);
		entry.addProperty(moodNameKey, mood);

		// Nested objects are added only when present, so the owner and song keys may be missing
		// from the output.
		if (owner != null){
			entry.add(ownerKey, owner.toJsonObject());
		}

		if (beatMusic != null){
			// The song contributes its stored source JSON; if it has none, add stores JSON null
			// under the song key.
			entry.add(musicKey, beatMusic.toJsonObject());
		}

		return entry;
	}

	/**
	 * Returns null unless data is a JSON object. Otherwise, any missing or non-primitive key
	 * leaves its field at the default (0, false or null). A non-numeric id or count makes getAsInt
	 * throw, and that exception is not caught here.
	 */
	static public Beat newBeat(JsonElement data) {
		Beat retVal = null;
		if (data != null && data.isJsonObject()) {
			retVal = new Beat();
			JsonObject object = data.getAsJsonObject();
			JsonElement element = object.get(beatIdKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setBeatId(element.getAsInt());
			}
			
			element = object.get(hashedIdKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setHashedId(element.getAsString());
			}

			element = object.get(numberOfEchoedKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setNumberOfEchoed(element.getAsInt());
			}

			element = object.get(numberOfLikeKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setNumberOfLike(element.getAsInt());
			}

			element = object.get(likeStatusKey);
			if (element != null && element.isJsonPrimitive()) {
				// Accepts either a number, where nonzero means liked, or a boolean. 1 gives true
				// and 0 gives false; true fails getAsInt with a NumberFormatException, and
				// getAsBoolean then yields true. Other text ends as false.
				try {
					int temp = element.getAsInt();
					retVal.setLiked(temp != 0);
				}
				catch (Exception e){
					try {
						retVal.setLiked(element.getAsBoolean());
					}
					catch (Exception ee){}
				}
			}

			element = object.get(echoStatusKey);
			if (element != null && element.isJsonPrimitive()) {
				// Same number-or-boolean rule as like_status.
				try {
					int temp = element.getAsInt();
					retVal.setEchoed(temp != 0);
				}
				catch (Exception e){
					try {
						retVal.setEchoed(element.getAsBoolean());
					}
					catch (Exception ee){}
				}
			}
			
			element = object.get(locationIdKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setLocationId(element.getAsString());
			}
			
			element = object.get(locationNameKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setLocationName(element.getAsString());
			}
			
			element = object.get(messageKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setMessage(element.getAsString());
			}

			element = object.get(moodNameKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setMood(element.getAsString());
			}
			

			element = object.get(moodColorKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setMoodColor(element.getAsString());
			}
			
			element = object.get(postTimeKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setPostTime(element.getAsString());
			}


			element = object.get(userGeneratedPhotoUrlKey);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setUserGeneratedPhotoUrl(element.getAsString());
			}

			
			element = object.get(userGeneratedPhotoUrl200Key);
			if (element != null && element.isJsonPrimitive()) {
				retVal.setUserGeneratedPhotoUrl200(element.getAsString());
			}

			// The song is parsed only when it is an object. scNeed is read inside this branch and
			// passed to newMusic, so a beat without a song keeps scNeed false.
			element = object.get(musicKey);
			if (element != null && element.isJsonObject()) {
				JsonElement scElement = object.get(needScKey);
				if (scElement != null && scElement.isJsonPrimitive()){
					// Same number-or-boolean conversion as the like flag; if both attempts fail,
					// scNeed stays false and the song is parsed with false.
					try {
						int temp = scElement.getAsInt();
						retVal.setScNeed(temp != 0);
					}
					catch (Exception e){
						try {
							retVal.setScNeed(scElement.getAsBoolean());
						}
						catch (Exception ee){}
					}
					
					retVal.setBeatMusic(AbstractMusic.newMusic(element,
							retVal.isScNeed()));
				} else {
					// With no usable scNeed value, the song is parsed without the SoundCloud swap.
					retVal.setBeatMusic(AbstractMusic.newMusic(element, false));
				}
			}
			// The owner is parsed last and independently of the song.
			element = object.get(ownerKey);
			if (element != null && element.isJsonObject()) {
				retVal.setOwner(User.newUser(element));
			}
		}
		return retVal;
	}
	
	@Override
	public boolean equals(Object obj){
		// A beat id of 0 never compares equal, not even to the same instance, so beats without an
		// id are always unequal.
		return (obj instanceof Beat) && this.getBeatId() == ((Beat)obj).getBeatId() && this.getBeatId() != 0;
	}
	
	public int getBeatId() {
		return beatId;
	}

	public void setBeatId(int beatId) {
		this.beatId = beatId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public AbstractMusic getBeatMusic() {
		return beatMusic;
	}

	public void setBeatMusic(AbstractMusic beatMusic) {
		this.beatMusic = beatMusic;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public String getUserGeneratedPhotoUrl() {
		return userGeneratedPhotoUrl;
	}

	public void setUserGeneratedPhotoUrl(String userGeneratedPhotoUrl) {
		this.userGeneratedPhotoUrl = userGeneratedPhotoUrl;
	}

	public String getUserGeneratedPhotoUrl200() {
		return userGeneratedPhotoUrl200;
	}

	public void setUserGeneratedPhotoUrl200(String userGeneratedPhotoUrl200) {
		this.userGeneratedPhotoUrl200 = userGeneratedPhotoUrl200;
	}

	public int getNumberOfLike() {
		return numberOfLike;
	}

	public void setNumberOfLike(int numberOfLike) {
		this.numberOfLike = numberOfLike;
	}

	public int getNumberOfEchoed() {
		return numberOfEchoed;
	}

	public void setNumberOfEchoed(int numberOfEchoed) {
		this.numberOfEchoed = numberOfEchoed;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isEchoed() {
		return echoed;
	}

	public void setEchoed(boolean echoed) {
		this.echoed = echoed;
	}

	public boolean isScNeed() {
		return scNeed;
	}

	public void setScNeed(boolean scNeed) {
		this.scNeed = scNeed;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getMoodColor() {
		return moodColor;
	}

	public void setMoodColor(String moodColor) {
		this.moodColor = moodColor;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getHashedId() {
		return hashedId;
	}

	public void setHashedId(String hashedId) {
		this.hashedId = hashedId;
	}
}
