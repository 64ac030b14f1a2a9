package com.zennero.Zennero.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.BeatService;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.ItunesMusic;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects the data of a new beat and uploads it.
 *
 * Kept as a singleton so the data survives while moving between screens.
 */

public class BeatCreator {
	/**
	 * The instance is created lazily by getSingleton. After clearData, the next call builds a
	 * fresh one with a new Beat.
	 */
	private static BeatCreator beatCreator;    //SINGLETON
	private Beat beat = new Beat();

	private String postFacebookToken;
	private String moodName;
	private String moodColorHex;
	private List<String> tagList;
	private List<User> mentionUsers;
	private Uri imageUri;

	public static BeatCreator getSingleton() {
		if (beatCreator == null) {
			beatCreator = new BeatCreator();
		}
		return beatCreator;
	}

	//call this anytime we want to clean the temporary objects held by the singleton
	public void clearInstanceData() {
		// After this, getBeat() returns a new, empty Beat. getBeat() results
		// are dereferenced in submit, setMoodName and setMoodColorHex.
		beat = new Beat();
		postFacebookToken = null;
		moodName = null;
		moodColorHex = null;
		tagList = null;
		mentionUsers = null;
		imageUri = null;

		//suggest the garbage collector to run
		System.gc();
	}

	//call this anytime we want to drop the singleton instance
	public static void clearData() {
		beatCreator = null;
		//suggest the garbage collector to run
		System.gc();
	}

	public void sumbit(final BeatCreatorSubmitListener beatCreatorSubmitListener) {
		Context context = AppController.getInstance().getApplicationContext();
		submit(context, beatCreatorSubmitListener);
	}

	/**
	 * Posts the beat as a multipart request to /beat/create (BeatService), the photo as the file
	 * part "fileUpload".
	 */
	public void submit(Context context, final BeatCreatorSubmitListener beatCreatorSubmitListener) {
		HashMap<String, String> params = paramsConstructor();
		// A missing song or image fails at once with code -3, and no request is sent.
		if (params == null || imageUri == null) {
			if (beatCreatorSubmitListener != null) {
				beatCreatorSubmitListener.onFailure(-3, "Validation error", "Missing parameters");
			}
		} else {
			// A content Uri from a picker is resolved to its file; a file Uri is used as it is.
			String path = ImageFileUtils.getPath(context, imageUri);
			File file = new File(path != null ? path : imageUri.getPath());
			BeatService.with().create(params, file, listenerConstructor(beatCreatorSubmitListener));
		}
	}

	//==============================================================================================
	//localized method
	//==============================================================================================
	//region parameters and listener constructor

	private HashMap<String, String> paramsConstructor() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A null result tells submit that the required music is missing.
		if (getBeat().getBeatMusic() == null) {
			//music is required
			//so if it is null then it will fail, we return nothing
			params = null;
		} else {
			//get beat music from Beat object
			AbstractMusic music = getBeat().getBeatMusic();
			params.put("song_id", music.getForeignId());
			params.put("song_type", music.getMusicType().serverMusicTypeIdenifier());
			params.put("scNeed", (getBeat().isScNeed() ? "1" : "0"));

			//country is sent for itunes music
			if (music instanceof ItunesMusic) {
				String country = ((ItunesMusic) music).getCountry();
				params.put("country", country);
			}

			params.put("message", getBeat().getMessage());

			//location is sent only if both id and name exist
			if (getBeat().getLocationId() != null && getBeat().getLocationName() != null) {
				params.put("location_id", getBeat().getLocationId());
				params.put("location_name", getBeat().getLocationName());
			}

			params.put("user_generated_photo", "T");

			params.put("mood_name", getBeat().getMood());
			params.put("mood_color", getBeat().getMoodColor());

			//ignore twitter
			params.put("post_twitter", "0");

			//facebook token, or 0 when not posting to facebook
			params.put("post_facebook", postFacebookToken != null ? postFacebookToken : "0");

			//get tagList
			if (tagList != null && tagList.size() > 0) {
				// For example, ["#rock", "pop"] becomes "rock, pop". Every '#' is removed,
				// including any inside a tag.
				String tagString = TextUtils.join(", ", tagList).replaceAll("#", "");
				params.put("tag_list", tagString);
			}

			//get mention user
			if (mentionUsers != null && mentionUsers.size() > 0) {
				// The users are sent by id, e.g. "12, 40".
				List<Integer> mentionIds = new ArrayList<Integer>();
				for (User user : mentionUsers) {
					mentionIds.add(user.getUserId());
				}
				String mentionString = TextUtils.join(", ", mentionIds);
				params.put("tagged_user_list", mentionString);
			}
		}
		return params;
	}

	private ApiServiceDelegate<StandardEndPoint> listenerConstructor(final BeatCreatorSubmitListener beatCreatorSubmitListener) {
		return new ApiServiceDelegate<StandardEndPoint>() {
			@Override
			public void success(StandardEndPoint object) {
				if (beatCreatorSubmitListener != null) {
					beatCreatorSubmitListener.onSuccess();
				}
				//release the singleton, so the next beat starts from a new one
				clearData();
			}

			@Override
			public void error(ZenneroError error) {
				// On failure the collected data is kept, so submit can run again.
				if (beatCreatorSubmitListener != null) {
					if (error != null) {
						beatCreatorSubmitListener.onFailure(error.getStatusCode(), error.getError(), error.getMessage());
					} else {
						beatCreatorSubmitListener.onFailure(-1, null, null);
					}
				}
			}
		};
	}
	//endregion

	//==============================================================================================
	//region getter setter
	//==============================================================================================

	public Beat getBeat() {
		return beat;
	}

	public String getPostFacebookToken() {
		return postFacebookToken;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public List<User> getMentionUsers() {
		return mentionUsers;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setPostFacebookToken(String postFacebookToken) {
		this.postFacebookToken = postFacebookToken;
	}

	/**
	 * The mood is also copied into the beat. paramsConstructor reads mood and color from the beat,
	 * not from these fields.
	 */
	public void setMoodName(String moodName) {
		this.moodName = moodName;
		getBeat().setMood(moodName);
	}

	public void setMoodColorHex(String moodColorHex) {
		this.moodColorHex = moodColorHex;
		getBeat().setMoodColor(moodColorHex);
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public void setMentionUsers(List<User> mentionUsers) {
		this.mentionUsers = mentionUsers;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
	//endregion

	//==============================================================================================
	//region define callback interface
	//==============================================================================================
	public interface BeatCreatorSubmitListener {
		public void onProgress(int percentage);

		public void onSuccess();

		public void onFailure(int errorCode, String errorName, String message);
	}
	//endregion
}
