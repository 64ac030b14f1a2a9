/*
 * Holds a user profile and converts it to and from Gson JSON. newUser reads each known key from a
 * JSON object one by one and skips keys that are absent or of the wrong shape. The nested
 * UserDeserializer sends Gson deserialization through newUser, so both paths share the same rules.
 * toJsonObject writes the fields back under the same key constants, turning null follow statuses
 * into empty strings and writing the artist group as a nested object or JSON null. Equality
 * depends on the user id alone and holds only for non-zero ids.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class User extends BaseUnit {

    /**
     * Expected values of the follow status strings; newUser stores whatever string the JSON holds
     * without checking it against these.
     */
    public static final String FOLLOWING_STATUS_NONE = "none";

    public static final String FOLLOWING_STATUS_REQUESTED = "requested";

    public static final String FOLLOWING_STATUS_ACCEPTED = "accepted";

    public static final String FOLLOWING_STATUS_SELF = "self";

    /**
     * Each key constant is shared by newUser, toJsonObject and the field annotations, so renaming
     * one changes the key in all three.
     */
    private final static String userIdKey = "user_id";

    private final static String usernameKey = "username";

    private final static String displayUsernameKey = "display_name";

    private final static String descriptionKey = "description";

    private final static String followerStatusKey = "follower_status";

    private final static String followingStatusKey = "following_status";

    private final static String numberOfFollowerKey = "number_of_follower";

    private final static String numberOfFollowingKey = "number_of_following";

    private final static String numberOfBeatKey = "beat_count";

    private final static String numberOfActiveRequestKey = "active_request_count";

    private final static String profileCoverBeatUrlKey = "cover_beat_pic_url";

    private final static String profilePicUrlKey = "profile_pic_url";

    private final static String profilePicUrl200Key = "profile_pic_url_200";

    private final static String privateModeKey = "privacy_mode";

    private final static String verifiedKey = "verified";

    private final static String artistGroupKey = "artist_group_array";

    /**
     * The annotations only matter when Gson maps fields by reflection; newUser and toJsonObject
     * use the constants directly.
     */
    @SerializedName(userIdKey)
    private int userId;

    @SerializedName(usernameKey)
    private String username;

    @SerializedName(displayUsernameKey)
    private String displayUsername;

    @SerializedName(descriptionKey)
    private String userDescription;

    @SerializedName(followerStatusKey)
    private String followerStatus;

    @SerializedName(followingStatusKey)
    private String followingStatus;

    @SerializedName(numberOfFollowerKey)
    private int numberOfFollower;

    @SerializedName(numberOfFollowingKey)
    private int numberOfFollowing;

    @SerializedName(numberOfBeatKey)
    private int numberOfBeat;

    @SerializedName(numberOfActiveRequestKey)
    private int numberOfActiveRequest;

    @SerializedName(profileCoverBeatUrlKey)
    private String profileCoverBeatUrl;

    @SerializedName(profilePicUrlKey)
    private String profilePicUrl;

    @SerializedName(profilePicUrl200Key)
    private String profilePicUrl200;

    /**
     * Stored as an int but exposed as a boolean: setPrivateMode writes only 1 or 0, and
     * isPrivateMode treats only 1 as true.
     */
    @SerializedName(privateModeKey)
    private int privateMode;

    @SerializedName(verifiedKey)
    private boolean verified;

    /**
     * transient makes Gson's reflective mapping skip this field despite the annotation, so only
     * newUser and toJsonObject read or write the artist group.
     */
    @SerializedName(artistGroupKey)
    private transient ArtistGroup artistGroup;

    /**
     * Every key is always written. Numbers and the verified flag go out as they are, and String
     * fields that are null become JSON null through Gson's addProperty, except the two follow
     * statuses, which are written as "".
     */
    @Override
    public JsonObject toJsonObject() {
        JsonObject result = new JsonObject();

        result.addProperty(userIdKey, userId);
        result.addProperty(usernameKey, username);
        result.addProperty(displayUsernameKey, displayUsername);
        result.addProperty(descriptionKey, userDescription);
        // A null status becomes "" so that the key always holds a string; e.g. a user parsed
        // without following_status is written back with following_status "".
        result.addProperty(followerStatusKey, followerStatus == null ? "" : followerStatus);
        result.addProperty(followingStatusKey, followingStatus == null ? "" : followingStatus);
        result.addProperty(numberOfFollowerKey, numberOfFollower);
        result.addProperty(numberOfFollowingKey, numberOfFollowing);
        result.addProperty(numberOfBeatKey, numberOfBeat);
        result.addProperty(numberOfActiveRequestKey, numberOfActiveRequest);
        result.addProperty(profileCoverBeatUrlKey, profileCoverBeatUrl);
        result.addProperty(profilePicUrlKey, profilePicUrl);
        result.addProperty(profilePicUrl200Key, profilePicUrl200);
        result.addProperty(privateModeKey, privateMode);
        result.addProperty(verifiedKey , verified);

        // When there is no group, Gson's add stores JSON null, so artist_group_array is present
        // either way.
        if (artistGroup != null) {
            result.add(artistGroupKey, artistGroup.toJsonObject());
        }
        else {
            result.add(artistGroupKey, null);
        }

        return result;
    }

    /**
     * Returns null for null or non-object input; otherwise a User whose unmatched fields stay at
     * 0, false or null. Int keys go through getAsInt, which throws on a non-numeric string, and
     * only the two flags below catch that.
     */
    public static User newUser(JsonElement data) {
        User result = null;

        if (data != null && data.isJsonObject()) {

            result = new User();

            JsonObject dataObject = data.getAsJsonObject();
            JsonElement temp;

            temp = dataObject.get(userIdKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setUserId(temp.getAsInt());
            }

            temp = dataObject.get(usernameKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setUsername(temp.getAsString());
            }

            temp = dataObject.get(displayUsernameKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setDisplayUsername(temp.getAsString());
            }

            temp = dataObject.get(descriptionKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setUserDescription(temp.getAsString());
            }

            temp = dataObject.get(followingStatusKey);
            if (temp != null && temp.isJsonPrimitive()) {
                String followingStatus = temp.getAsString();
                result.setFollowingStatus(followingStatus);
            }

            temp = dataObject.get(followerStatusKey);
            if (temp != null && temp.isJsonPrimitive()) {
                String followerStatus = temp.getAsString();
                result.setFollowerStatus(followerStatus);
            }

            temp = dataObject.get(numberOfFollowingKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setNumberOfFollowing(temp.getAsInt());
            }

            temp = dataObject.get(numberOfFollowerKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setNumberOfFollower(temp.getAsInt());
            }

            temp = dataObject.get(numberOfBeatKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setNumberOfBeat(temp.getAsInt());
            }

            temp = dataObject.get(profilePicUrlKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setProfilePicUrl(temp.getAsString());
            }

            temp = dataObject.get(profilePicUrl200Key);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setProfilePicUrl200(temp.getAsString());
            }

            temp = dataObject.get(profileCoverBeatUrlKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setProfileCoverBeatUrl(temp.getAsString());
            }

            temp = dataObject.get(privateModeKey);
            if (temp != null && temp.isJsonPrimitive()) {
                // The flag may come as a number or a boolean, so the int read is tried first. Both
                // 1 and "1" give true and 0 gives false. A JSON true fails the int parse and falls
                // back to getAsBoolean, which gives true. If the second read also throws, the flag
                // keeps its earlier value.
                try {
                    result.setPrivateMode(temp.getAsInt() != 0);
                } catch (Exception ignored) {
                    try {
                        result.setPrivateMode(temp.getAsBoolean());
                    } catch (Exception ignored2) {
                    }
                }
            }

            temp = dataObject.get(verifiedKey);
            if (temp != null && temp.isJsonPrimitive()) {
                try {
                    // Same number-then-boolean fallback as the privacy flag; e.g. 2 reads as true,
                    // because any non-zero int counts.
                    result.setVerified(temp.getAsInt() != 0);
                } catch (Exception ignored) {
                    try {
                        result.setVerified(temp.getAsBoolean());
                    } catch (Exception ignored2) {
                    }
                }
            }

            temp = dataObject.get(numberOfActiveRequestKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setNumberOfActiveRequest(temp.getAsInt());
            }

            temp = dataObject.get(artistGroupKey);
            // Read only when the value is a JSON object; a null or primitive value leaves the
            // group null, and toJsonObject then writes JSON null for it.
            if (temp != null && temp.isJsonObject()) {
                result.setArtistGroup(ArtistGroup.newArtistGroup(temp));
            }

        }

        return (result);
    }

    /**
     * Ignores the type and context and hands the element to newUser, so a Gson instance that has
     * this registered returns null for non-object input and fills the transient artist group,
     * which reflective mapping would skip.
     */
    public static class UserDeserializer implements JsonDeserializer<User> {

        @Override
        public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return newUser(json);
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getFollowingStatus() {
        return followingStatus;
    }

    public void setFollowingStatus(String followingStatus) {
        this.followingStatus = followingStatus;
    }

    public String getFollowerStatus() {
        return followerStatus;
    }

    public void setFollowerStatus(String followerStatus) {
        this.followerStatus = followerStatus;
    }

    public int getNumberOfFollower() {
        return numberOfFollower;
    }

    public void setNumberOfFollower(int numberOfFollower) {
        this.numberOfFollower = numberOfFollower;
    }

    public int getNumberOfFollowing() {
        return numberOfFollowing;
    }

    public void setNumberOfFollowing(int numberOfFollowing) {
        this.numberOfFollowing = numberOfFollowing;
    }

    public int getNumberOfBeat() {
        return numberOfBeat;
    }

    public void setNumberOfBeat(int numberOfBeat) {
        this.numberOfBeat = numberOfBeat;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicUrl200() {
        return profilePicUrl200;
    }

    public void setProfilePicUrl200(String profilePicUrl200) {
        this.profilePicUrl200 = profilePicUrl200;
    }

    public String getProfileCoverBeatUrl() {
        return profileCoverBeatUrl;
    }

    public void setProfileCoverBeatUrl(String profileCoverBeatUrl) {
        this.profileCoverBeatUrl = profileCoverBeatUrl;
    }

    /**
     * Only exactly 1 counts as private, matching what setPrivateMode stores.
     */
    public boolean isPrivateMode() {
        return privateMode == 1;

    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode ? 1 : 0;
    }

    public boolean isVerified() {return verified;}

    public void setVerified(boolean verified) {this.verified = verified;}

    public int getNumberOfActiveRequest() {
        return numberOfActiveRequest;
    }

    public void setNumberOfActiveRequest(int numberOfActiveRequest) {
        this.numberOfActiveRequest = numberOfActiveRequest;
    }

    public ArtistGroup getArtistGroup() {
        return artistGroup;
    }

    public void setArtistGroup(ArtistGroup artistGroup) {
        this.artistGroup = artistGroup;
    }

    @Override
    public boolean equals(Object obj) {
        // Two users are equal only if both have the same non-zero id, whatever their other fields.
        // A user with id 0 is not equal to any user, itself included, so two unsaved users with id
        // 0 never match.
        return obj instanceof User && getUserId() == ((User) obj).getUserId() && getUserId() != 0;
    }
}
