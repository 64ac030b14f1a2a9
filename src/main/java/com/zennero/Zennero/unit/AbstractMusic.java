/*
 * Parses a song's JSON into an iTunes or SoundCloud music object, chosen by its numeric
 * song_type_id. The raw JSON is kept as details so it can be written back unchanged. Gson reaches
 * newMusic through the nested deserializer, and Beat.newBeat calls it directly with its scNeed
 * flag. Equality goes by songId when it is nonzero, otherwise by foreignId.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AbstractMusic extends BaseUnit {
    /**
     * JSON key whose integer value picks the concrete subclass in newMusic.
     */
    private static final String songTypeIdKey = "song_type_id";
    private String foreignId;
    private String trackName;
    private String albumName;
    private String artistName;
    private String artworkUrl100;
    private String artworkUrl200;
    private String artworkUrl600;
    private String previewUrl;
	private AbstractMusicType musicType;

	private int songId;
	/**
	 * The raw JSON object the song was parsed from; newMusic sets it and toJsonObject returns it
	 * as-is, so changes made through the setters do not show up in the output.
	 */
	private JsonObject details;

	/**
	 * Gson adapter that delegates to newMusic with needSC false, so on this path an iTunes song is
	 * never replaced by its SoundCloud counterpart.
	 */
	public static class AbstractMusicDeserializer implements JsonDeserializer<AbstractMusic> {

		@Override
		public AbstractMusic deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			
			return newMusic(json, false);
		}

	}
    
    @Override
	public JsonObject toJsonObject(){
    	// Returns the stored source JSON, or null when none was set; no JSON is built from the
    	// individual fields.
    	return (details != null) ? details : null;
    }
    
    @Override
    public boolean equals(Object obj){
    	// Two matches count: a shared nonzero songId, or else a shared non-null foreignId. For
    	// example, ids 0 and 0 with foreignIds "a" and "a" are equal, and ids 5 and 5 are equal
    	// whatever their foreignIds.
    	if (obj != null && obj instanceof AbstractMusic){
    		if (this.getSongId() != 0 && this.getSongId() == ((AbstractMusic) obj).getSongId())
    			return true;
    		else if (this.getForeignId() != null && this.getForeignId().equals(((AbstractMusic) obj).getForeignId()))
    			return true;
    	}
    	return false;
    }
    
    /**
     * Returns null for null or non-object input, a missing or non-primitive song_type_id, a type
     * other than 1, 2 or 3, or any exception while parsing, because the catch below swallows it.
     * With needSC true, types 1 and 2 return the SoundCloud version when the iTunes song reports
     * one available, and null if that version fails to parse. When none is available, it falls
     * back to the iTunes song.
     */
    static public AbstractMusic newMusic(JsonElement data, boolean needSC){
    	AbstractMusic retVal = null;
    	try{
    		if (data != null && data.isJsonObject()){
                JsonObject object = data.getAsJsonObject();
                
                JsonElement element = object.get(songTypeIdKey);
                if (element != null && element.isJsonPrimitive()){
                     int songType = element.getAsInt();
                     SoundCloudMusic soundcloudMusic = null;
                     ItunesMusic itunesMusic = null;
                     switch (songType){
                         // Types 1 and 2 share the iTunes parser.
                         case 1:
                         case 2:
                             itunesMusic = ItunesMusic.newItunesMusic(data);
                             if (itunesMusic != null){
                            	// Details are set on the iTunes object and again on the SoundCloud
                            	// one, so whichever is returned serializes to the same outer JSON,
                            	// including song_type_id.
                            	itunesMusic.setDetails(object);
                                if (needSC && itunesMusic.isSCAvailable()){
                                    soundcloudMusic = SoundCloudMusic.newSoundCloudMusic(itunesMusic.getScJson());
                                    if (soundcloudMusic != null){
                                    	soundcloudMusic.setDetails(object);
                                        retVal = soundcloudMusic;
                                    }
                                }
                                else {
                                    retVal =  itunesMusic;
                                }
                             }
                             break;
                         case 3:
                             soundcloudMusic = SoundCloudMusic.newSoundCloudMusic(data);
                             soundcloudMusic.setDetails(object);
                             retVal = soundcloudMusic;
                             break;
                         default:
                             break;
                     }
                }
            }
    	}
    	catch(Exception e){}
        return retVal;
    }

	/**
	 * Non-static inner class, so creating an instance needs an enclosing AbstractMusic, as in
	 * music.new AbstractMusicType(...).
	 */
	public class AbstractMusicType{
		private ServerMusicType type;

		public AbstractMusicType(ServerMusicType type) {
			this.type = type;
		}

		@Override
		public String toString(){
			// Human-readable label for each enum constant; the result is an empty string if no
			// case matches.
			String retVal = "";
			switch (type){
				case SERVER_MUSIC_TYPE_ZENNERO:
					retVal = "Zennero Song";
					break;
				case SERVER_MUSIC_TYPE_ITUNES:
					retVal = "Itunes Song";
					break;
				case SERVER_MUSIC_TYPE_SOUNDCLOUD:
					retVal = "Soundcloud Song";
					break;
				default:
					break;
			}
			return retVal;
		}
		
		public ServerMusicType getType(){
			return type;
		}
		
		/**
		 * Lowercase identifier for each type; for example, SERVER_MUSIC_TYPE_ITUNES gives
		 * "itunes". The result is an empty string if no case matches.
		 */
		public String serverMusicTypeIdenifier(){
			String retVal = "";
			switch (type){
				case SERVER_MUSIC_TYPE_ZENNERO:
					retVal = "zennero";
					break;
				case SERVER_MUSIC_TYPE_ITUNES:
					retVal = "itunes";
					break;
				case SERVER_MUSIC_TYPE_SOUNDCLOUD:
					retVal = "soundcloud";
					break;
				default:
					break;
			}
			
			return retVal;
		}
	} 

	public enum ServerMusicType{
		SERVER_MUSIC_TYPE_ZENNERO,
		SERVER_MUSIC_TYPE_ITUNES,
		SERVER_MUSIC_TYPE_SOUNDCLOUD,
	}
	
	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getForeignId() {
		return foreignId;
	}

	public void setForeignId(String foreignId) {
		this.foreignId = foreignId;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getArtworkUrl100() {
		return artworkUrl100;
	}

	public void setArtworkUrl100(String artworkUrl100) {
		this.artworkUrl100 = artworkUrl100;
	}

	public String getArtworkUrl200() {
		return artworkUrl200;
	}

	public void setArtworkUrl200(String artworkUrl200) {
		this.artworkUrl200 = artworkUrl200;
	}

	public String getArtworkUrl600() {
		return artworkUrl600;
	}

	public void setArtworkUrl600(String artworkUrl600) {
		this.artworkUrl600 = artworkUrl600;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public AbstractMusicType getMusicType() {
		return musicType;
	}

	public void setMusicType(AbstractMusicType musicType) {
		this.musicType = musicType;
	}
	
	/**
	 * Exposes the type key so other code can read song_type_id with the same spelling.
	 */
	public static String getSongTypeIdKey(){
		return songTypeIdKey;
	}

	public JsonObject getDetails() {
		return details;
	}

	public void setDetails(JsonObject details) {
		this.details = details;
	}
}
