/*
 * Flat holder of song fields whose public members are named exactly like JSON keys, mixing
 * snake_case such as song_type_id with camelCase such as artworkUrl100. Gson's default field
 * naming can therefore fill it by reflection without annotations.
 */
package com.zennero.Zennero.unit;

public class AbstractMusic2 {
	public String kind;
	public int song_id;
	public int song_type_id;
	public String foreign_id;
	public String track_name;
	public String artist_name;
	public String album_name;
	public String previewUrl;
	public String artworkUrl30;
	public String artworkUrl60;
	public String artworkUrl100;
	public String trackCensoredName;
	public String trackViewUrl;
	public String wrapperType;
	public long trackTimeMillis;
	public String country;
	public String country2code;
	public int collectionId;
	public int collectionArtistId;
	public String collectionArtistName;
	public int trackId;
	public String artistId;
	public String collectionViewUrl;
	public String collectionCensoredName;
	public String artistViewUrl;
	public String collectionName;
	public String last_update;
	public String details;

}
