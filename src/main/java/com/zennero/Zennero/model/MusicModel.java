/*
 * Fetches song lists, a single best-match song and lyrics from the server, turning JSON responses
 * into AbstractMusic objects. The instance methods build a GET or POST request and register it
 * with the inherited request list. They all share one listener factory, which parses a named JSON
 * array, calls clearData when the prefer-clean flag is set, and hands the list to the model's
 * data-change listener. The static methods matchSong and searchLyrics belong to no model instance
 * and report through their own callback interfaces. The entry points set the prefer-clean flag
 * before sending, so it decides whether earlier data is cleared.
 */
package com.zennero.Zennero.model;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.AbstractMusic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicModel extends BaseModel<AbstractMusic> {
    private static final String URL_EDITOR_PICK = "/song/suggest";
    private static final String URL_SEARCH_SONG = "/song/search/";
    private static final String URL_MATCH_SONG = "/song/search/1/0";
    /**
     * searchLyrics fills both placeholders with URI-encoded values before sending the GET.
     */
    private static final String URL_SEARCH_LYRICS = "/song/lyrics?artist=@{artistName}&trackName=@{trackName}";
    /**
     * Page size written into the search URL ahead of the offset, so each searchSong page asks for
     * 20 songs.
     */
    private static final int DEFAULT_LIMIT = 20;
    private static final String URL_SEARCH_SC_SONG = "/song/searchSC/";

    /**
     * create music model with listener for callback when data is received
     * @param listener the listener notified when data is received
     */
    public MusicModel(ModelDataChangeListener listener) {
        setModelDataChangeListener(listener);
    }

    /**
     * search suggested songs
     */
    public void suggestedSong() {
        // Set before sending so the shared success handler calls clearData before it delivers the
        // suggestions.
        setPreferCleanDataOnDataLoaded(true);

        // Parses the "song" array and passes true to AbstractMusic.newMusic for each element,
        // whereas keyword search passes false.
        NetworkOperationListener requestListener = privateNetworkOperationListener("song", true);
        ServerRequestManager.ServerRequest request = ServerRequestManager.getMethod(URL_EDITOR_PICK, requestListener, true, true);
        addRequest(request);
    }

    /**
     * search songs
     * @param keyword the search keyword
     */
    public void searchSong(String keyword) {
        setPreferCleanDataOnDataLoaded(true);
        // Only this first-page entry sets the prefer-clean flag; later pages call the two-argument
        // overload directly and leave the flag as it was.
        searchSong(keyword, 0);
    }

    /**
     * search song with offset for pagination support
     * @param keyword the search keyword
     * @param offset the start index to list songs
     */
    public void searchSong(String keyword, int offset) {
        // Limit comes before offset: offset 40 gives "/song/search/20/40".
        String finalUrl = URL_SEARCH_SONG + DEFAULT_LIMIT + "/" + offset;

        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();

        // A null or empty keyword sends nothing; the listener still gets a callback with a null
        // request and an empty list.
        if (keyword != null && keyword.length() > 0) {
            params.put("keyword", keyword);
            // Every keyword search sends the fixed country value "HK" along with the keyword.
            String country = "HK";
            if (country != null && country.length() > 0) {
                params.put("country", country);
            }
        } else {
            if (getModelDataChangeListener() != null)
                getModelDataChangeListener().onRequestReceived(null, new ArrayList<AbstractMusic>());
            return;
        }

        NetworkOperationListener requestListener = privateNetworkOperationListener("song", false);
        ServerRequestManager.ServerRequest request = ServerRequestManager.postMethod(finalUrl, params, requestListener, true, true);
        addRequest(request);
    }

    /**
     * find the best match song reference
     * @param track track name
     * @param artist artist name
     * @param listener callback listener
     */
    public static void matchSong(String track, String artist, final MatchSongListener listener) {
        // If either track or artist is null, the params stay empty and the POST is still sent.
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        if (track != null && artist != null) {
            // Track "Yesterday" and artist "The Beatles" give the keyword "Yesterday The Beatles".
            String keyword = track + " " + artist;
            params.put("keyword", keyword);
        }
        NetworkOperationListener requestListener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                List<AbstractMusic> musicReference = new ArrayList<>();
                if (result != null && result.isJsonObject()) {
                    JsonElement musicArr = result.getAsJsonObject().get("song");
                    // A missing or non-array "song" field leaves the list empty, which leads to
                    // onFailure below.
                    if (musicArr !=null && musicArr.isJsonArray()) {
                        Iterator<JsonElement> iterator = musicArr.getAsJsonArray().iterator();
                        while(iterator.hasNext()) {
                            JsonElement ele = iterator.next();
                            // Elements for which newMusic returns null are skipped rather than
                            // added.
                            AbstractMusic music = AbstractMusic.newMusic(ele, false);
                            if (music != null)
                                musicReference.add(music);
                        }

                    }
                }
                // Only the first parsed song is reported; any further matches are discarded.
                if (musicReference.size() >= 1) {
                    if (listener != null)
                        listener.onSuccess(musicReference.get(0));
                } else {
                    if (listener != null)
                        listener.onFailure();
                }
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int statusCode, String message, String response) {
                if (listener != null)
                    listener.onFailure();
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
            }
        };
        // The request is not added to any model's request list, because this method is static and
        // has no instance.
        ServerRequestManager.postMethod(URL_MATCH_SONG, params, requestListener, true, true);
    }

    /**
     * For each response, exactly one of these methods is called: onSuccess with the first match,
     * or onFailure for no match or a failed request.
     */
    public interface MatchSongListener {
        void onSuccess(AbstractMusic music);
        void onFailure();
    }

    /**
     * search song lyrics
     * @param artistName artist name
     * @param trackName track name
     * @param searchLyricsListener callback listener
     */
    public static void searchLyrics(String artistName, String trackName, final SearchLyricsListener searchLyricsListener) {
        // Uri.encode escapes spaces and reserved characters, so "Hey Jude" is placed in the URL as
        // "Hey%20Jude".
        String finalUrl = URL_SEARCH_LYRICS.replace("@{artistName}", Uri.encode(artistName)).replace("@{trackName}", Uri.encode(trackName));

        NetworkOperationListener requestListener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                String[] rawLrc = null;
                String[] lyrics = null;
                if (result != null && result.isJsonObject()) {
                    JsonObject object = result.getAsJsonObject();
                    JsonElement rawLyricEle = object.get("raw_lyrics");
                    JsonElement lyricsEle = object.get("lyrics");
                    // Gson returns null for a missing field, so an absent "raw_lyrics" or "lyrics"
                    // leaves that array null without throwing.
                    Gson gson = new Gson();
                    try {
                        rawLrc = gson.fromJson(rawLyricEle, String[].class);
                        lyrics = gson.fromJson(lyricsEle, String[].class);
                    } catch (JsonSyntaxException ex) {
                        Slog.exception(ex);
                    }
                }
                // Success needs at least one array, so onSuccess may receive one null argument.
                if (rawLrc != null || lyrics != null) {
                    if (searchLyricsListener != null)
                        searchLyricsListener.onSuccess(rawLrc, lyrics);
                } else {
                    if (searchLyricsListener != null)
                        searchLyricsListener.onFailure();
                }
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int statusCode, String message, String response) {
                if (searchLyricsListener != null)
                    searchLyricsListener.onFailure();
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
            }
        };
        ServerRequestManager.getMethod(finalUrl, requestListener, true, true);
    }

    public interface SearchLyricsListener {
        void onSuccess(String[] rawLyric, String[] lyrics);
        void onFailure();
    }

    /**
     * Builds the shared success and failure handler for instance requests; songKey names the JSON
     * array to read, and needSC is passed through to AbstractMusic.newMusic.
     */
    private NetworkOperationListener privateNetworkOperationListener(final String songKey, final boolean needSC) {
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                // The finished request is dropped from the inherited list before parsing, even if
                // the response turns out empty.
                if (request != null)
                    requests.remove(request);
                List<AbstractMusic> musicReference = new ArrayList<>();
                if (result != null && result.isJsonObject()) {
                    JsonObject object = result.getAsJsonObject();
                    JsonElement musicArr = object.get(songKey);
                    if (musicArr !=null && musicArr.isJsonArray()) {
                        Iterator<JsonElement> iterator = musicArr.getAsJsonArray().iterator();
                        while(iterator.hasNext()) {
                            JsonElement ele = iterator.next();
                            AbstractMusic music = AbstractMusic.newMusic(ele, needSC);
                            if (music != null)
                                musicReference.add(music);
                        }
                    }
                }
                // clearData runs before the listener is notified, so the listener sees the old
                // data gone by the time the new list arrives.
                if (isPreferCleanDataOnDataLoaded())
                    clearData();
                Slog.i(this.getClass(), "parsed music reference :", musicReference.size());
                if (getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request, musicReference);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int statusCode, String message, String response) {
                // Failures and credential updates go to the model's inherited handlers, not to the
                // data-change listener directly.
                MusicModel.this.onOperationFail(request, statusCode, message, response);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                MusicModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };
        return listener;
    }

}
