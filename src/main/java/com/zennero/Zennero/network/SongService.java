/*
 * Fetches song lists from a suggestion endpoint and a search endpoint. The ":limit" and ":offset"
 * placeholders in the path templates are filled by text replacement. Each raw string response is
 * parsed, and every element of its "song" array becomes an AbstractMusic through newMusic(element,
 * true). A null response or any parse failure reaches the delegate as a ZenneroError wrapping an
 * IllegalStateException. with() gives a new instance each time.
 */
package com.zennero.Zennero.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;
import java.util.HashMap;

public class SongService extends ApiService {

    private static final String URL_SUGGEST_SONG = "/song/suggest/:limit";
    private static final String URL_SEARCH_SONG = "/song/search/:limit/:offset";

    public static SongService with() {
        return new SongService();
    }

    SongService() {}

    public void suggestSong(int limit, final ApiServiceDelegate<ArrayList<AbstractMusic>> delegate) {

        // With no delegate the method returns before any request is sent.
        if (delegate == null)
            return;

        // For example, a limit of 10 gives host + "/song/suggest/10".
        String endPoint = host + URL_SUGGEST_SONG.replace(":limit", String.valueOf(limit));

        // No parameters are sent; the limit travels only in the path.
        requestString(0, endPoint, null, new ApiServiceDelegate<String>() {
            @Override
            public void success(String object) {

                if (object != null) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement response = parser.parse(object);
                        // The response must be an object with a "song" array. If the key is
                        // missing, this returns null and the loop below throws, and the catch
                        // turns that into the parse error.
                        JsonArray songArray = response.getAsJsonObject().getAsJsonArray("song");
                        ArrayList<AbstractMusic> result = new ArrayList<>();
                        for (JsonElement element : songArray) {
                            result.add(AbstractMusic.newMusic(element, true));
                        }

                        // This call is inside the try, so an exception thrown by the delegate's
                        // own success handler is also reported to it as a parse error.
                        delegate.success(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                        delegate.error(new ZenneroError(new IllegalStateException("Error parsing String response to Abstract music ")));
                    }
                } else
                    delegate.error(new ZenneroError(new IllegalStateException("Error : String response == null")));
            }

            @Override
            public void error(ZenneroError error) {
                delegate.error(error);
            }
        });
    }

    public void search(String keyword, int offset, final ApiServiceDelegate<ArrayList<AbstractMusic>> delegate) {

        // The page size is fixed at 20, so an offset of 40 gives "/song/search/20/40".
        String endPoint = host + URL_SEARCH_SONG.replace(":limit", String.valueOf(20)).replace(":offset", String.valueOf(offset));

        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);

        requestString(1, endPoint, params, new ApiServiceDelegate<String>() {
            @Override
            public void success(String object) {

                if (object != null) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement response = parser.parse(object);
                        // Same parsing as suggestSong: a missing or malformed "song" array ends in
                        // the catch below.
                        JsonArray songArray = response.getAsJsonObject().getAsJsonArray("song");
                        ArrayList<AbstractMusic> result = new ArrayList<>();
                        for (JsonElement element : songArray) {
                            result.add(AbstractMusic.newMusic(element, true));
                        }

                        delegate.success(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                        delegate.error(new ZenneroError(new IllegalStateException("Error parsing String response to Abstract music ")));
                    }
                } else
                    delegate.error(new ZenneroError(new IllegalStateException("Error : String response == null")));
            }

            @Override
            public void error(ZenneroError error) {
                delegate.error(error);
            }
        });
    }
}
