/*
 * Builds an iTunes music item from JSON in either of two key schemes: snake_case keys such as
 * foreign_id and artist_name, or the fields trackId, artistName, collectionCensoredName and
 * trackCensoredName. For each of foreign id, artist, album and track, the second key is tried only
 * when the first left the field null. Artwork URLs at 200 and 600 are derived from the 100 URL.
 * isSCAvailable and getScJson look up the scEquiv entry in the inherited details.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ItunesMusic extends AbstractMusic {
	private String country;
	private String genreName;
	
	private static final String songIdKey = "song_id";
	private static final String foreignIdKey = "foreign_id";
	private static final String foreignIdKey2 = "trackId";
	private static final String artistNameKey = "artist_name";
	private static final String artistNameKey2 = "artistName";
	private static final String albumNameKey = "album_name";
	private static final String albumNameKey2 = "collectionCensoredName";
	private static final String trackNameKey = "track_name";
	private static final String trackNameKey2 = "trackCensoredName";
	private static final String artworkUrlKey = "artworkUrl100";
	private static final String scEquivKey = "scEquiv";
	private static final String countryKey = "country2code";
	private static final String primaryGenreNameKey = "primaryGenreName";
	private static final String previewUrlKey = "previewUrl";
	
	public static ItunesMusic newItunesMusic(JsonElement data) {
		if(data == null || !data.isJsonObject()) return null;

		ItunesMusic music = new ItunesMusic();
		JsonObject obj = data.getAsJsonObject();
		JsonElement jsonObj = null;

		// song_id has no fallback key; without it the song id is left unset.
		jsonObj = obj.get(songIdKey);
		if (jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setSongId(jsonObj.getAsInt());
		}

		jsonObj = obj.get(foreignIdKey);
		if (jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setForeignId(jsonObj.getAsString());
		}
		
		// The fallback runs only when foreign_id was absent or not a primitive. A numeric trackId
		// such as 12345 becomes the string "12345".
		if(music.getForeignId() == null) {
			jsonObj = obj.get(foreignIdKey2);
			if (jsonObj != null && jsonObj.isJsonPrimitive()) {
				music.setForeignId(jsonObj.getAsString());
			}
		}

		jsonObj = obj.get(artistNameKey);
		if (jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setArtistName(jsonObj.getAsString());
		}
		
		if(music.getArtistName() == null) {
			jsonObj = obj.get(artistNameKey2);
			if (jsonObj != null && jsonObj.isJsonPrimitive()) {
				music.setArtistName(jsonObj.getAsString());
			}
		}

		jsonObj = obj.get(albumNameKey);
		if (jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setAlbumName(jsonObj.getAsString());
		}
		
		if(music.getAlbumName() == null) {
			jsonObj = obj.get(albumNameKey2);
			if (jsonObj != null && jsonObj.isJsonPrimitive()) {
				music.setAlbumName(jsonObj.getAsString());
			}
		}

		jsonObj = obj.get(trackNameKey);
		if (jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setTrackName(jsonObj.getAsString());
		}
		
		if(music.getTrackName() == null) {
			jsonObj = obj.get(trackNameKey2);
			if (jsonObj != null && jsonObj.isJsonPrimitive()) {
				music.setTrackName(jsonObj.getAsString());
			}
		}

		jsonObj = obj.get(artworkUrlKey);
		if (jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setArtworkUrl100(jsonObj.getAsString());
			// Sizes come from swapping the size token: ".../100x100bb.jpg" gives
			// ".../200x200bb.jpg" and ".../600x600bb.jpg". A URL without "100x100" is copied
			// unchanged to all three. The pattern has no regex metacharacters, so replaceAll and
			// replace act alike here.
			music.setArtworkUrl200(music.getArtworkUrl100().replaceAll("100x100", "200x200"));
			music.setArtworkUrl600(music.getArtworkUrl100().replace("100x100", "600x600"));
		}
		
		jsonObj = obj.get(countryKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setCountry(jsonObj.getAsString());
		}
		
		jsonObj = obj.get(primaryGenreNameKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setGenreName(jsonObj.getAsString());
		}
		
		jsonObj = obj.get(previewUrlKey);
		if(jsonObj != null && jsonObj.isJsonPrimitive()) {
			music.setPreviewUrl(jsonObj.getAsString());
		}
		
		return music;
	}
	
	public ItunesMusic() {
		// Every instance is tagged with the iTunes server type at construction, including those
		// built by newItunesMusic.
		setMusicType(new AbstractMusicType(ServerMusicType.SERVER_MUSIC_TYPE_ITUNES));
	}
	
	public boolean isSCAvailable() {
		// Without details the answer is false; otherwise it is true as soon as the scEquiv lookup
		// yields a non-null element.
		if(getDetails() == null) return false;
		
		boolean available = false;
		JsonElement scJson = getDetails().get(scEquivKey);
		if(scJson != null) {
			available = true;
		}
		
		return available;
	}
	
	public JsonElement getScJson() {
		return (getDetails() == null) ? null : getDetails().get(scEquivKey);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

}
