/*
 * Builds a music entry from a JSON object by reading each known key in turn and copying its value
 * onto a new instance, skipping any key that is absent or not a primitive. The static factory is
 * the only place that reads JSON here; it fills inherited fields through the base-class setters
 * and this class's purchase URL and duration fields through its own setters. The constructor marks
 * every instance with the SoundCloud music type before the factory fills anything, so a parsed
 * entry carries that type even when no key matched.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SoundCloudMusic extends AbstractMusic {

    /**
     * Key names used only by the factory below; changing one changes which JSON key is read.
     */
    private final static String songIdKey = "songId";

    private final static String foreignIdKey = "scId";

    private final static String artworkUrlKey = "artwork_url";

    private final static String titleKey = "title";

    private final static String purchaseUrlKey = "purchase_url";

    private final static String streamUrlKey = "stream_url";

    private final static String downableUrlKey = "downable_url";

    private final static String durationKey = "duration";

    private final static String durationStartKey = "durationStart";

    private final static String durationEndKey = "durationEnd";

    private String purchaseUrl;

    /**
     * Duration fields stay 0 when their key is missing, so 0 cannot be told apart from an absent
     * value.
     */
    private int duration;

    private int durationStart;

    private int durationEnd;

    /**
     * Returns null when data is null or not a JSON object; otherwise always returns an instance,
     * even if no key matched, with unmatched fields left at 0 or null. A non-numeric primitive
     * under an int key makes Gson's getAsInt throw, and nothing here catches it.
     */
    public static SoundCloudMusic newSoundCloudMusic(JsonElement data) {
        SoundCloudMusic result = null;
        if (data != null && data.isJsonObject()) {

            result = new SoundCloudMusic();

            JsonObject dataObject = data.getAsJsonObject();
            JsonElement temp;

            temp = dataObject.get(songIdKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setSongId(temp.getAsInt());
            }

            temp = dataObject.get(foreignIdKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setForeignId(temp.getAsString());
            }

            temp = dataObject.get(artworkUrlKey);
            if (temp != null && temp.isJsonPrimitive()) {
                String artworkUrl100 = temp.getAsString();
                // All three sizes come from one URL by replacing every "large" (replaceAll takes a
                // regex, which here matches the plain text). For ".../a-large.jpg" the 200 slot
                // gets ".../a-t300x300.jpg" and the 600 slot ".../a-t500x500.jpg"; without "large"
                // all three are the same string.
                String artworkUrl200 = artworkUrl100.replaceAll("large", "t300x300");
                String artworkUrl600 = artworkUrl100.replaceAll("large", "t500x500");
                result.setArtworkUrl100(artworkUrl100);
                result.setArtworkUrl200(artworkUrl200);
                result.setArtworkUrl600(artworkUrl600);
            }

            temp = dataObject.get(titleKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setTrackName(temp.getAsString());
            }

            // stream_url wins: downable_url is read only when stream_url is absent or not a
            // primitive, so when both are present the stream URL is kept.
            temp = dataObject.get(streamUrlKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setPreviewUrl(temp.getAsString());
            }
            else {
                temp = dataObject.get(downableUrlKey);
                if (temp != null && temp.isJsonPrimitive()) {
                    result.setPreviewUrl(temp.getAsString());
                }
            }

            temp = dataObject.get(purchaseUrlKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setPurchaseUrl(temp.getAsString());
            }

            temp = dataObject.get(durationKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setDuration(temp.getAsInt());
            }

            temp = dataObject.get(durationStartKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setDurationStart(temp.getAsInt());
            }

            temp = dataObject.get(durationEndKey);
            if (temp != null && temp.isJsonPrimitive()) {
                result.setDurationEnd(temp.getAsInt());
            }

        }
        return result;
    }

    public SoundCloudMusic() {
        super();
        // Set here rather than in the factory so that even directly constructed instances carry
        // the SoundCloud type.
        setMusicType(new AbstractMusicType(ServerMusicType.SERVER_MUSIC_TYPE_SOUNDCLOUD));

    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDurationStart() {
        return durationStart;
    }

    public void setDurationStart(int durationStart) {
        this.durationStart = durationStart;
    }

    public int getDurationEnd() {
        return durationEnd;
    }

    public void setDurationEnd(int durationEnd) {
        this.durationEnd = durationEnd;
    }
}
