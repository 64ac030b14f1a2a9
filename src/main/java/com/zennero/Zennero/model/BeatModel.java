/*
 * Fetches lists of beats and single beats from server endpoints and hands the parsed Beat objects
 * to the model's change listener. It also posts like, unlike, report and delete actions by beat
 * id. Each instance download builds a path from a template, issues it through ServerRequestManager
 * with an anonymous NetworkOperationListener, and registers the request with addRequest. On
 * success the callback removes the request from the shared requests collection, parses the "beat"
 * field, calls clearData if the prefer-clean flag is set, and passes the list to
 * onRequestReceived. Failures and credential updates go to BaseModel's handlers.
 */
package com.zennero.Zennero.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.BasicNetworkResponseListener;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.Beat;

import java.util.ArrayList;
import java.util.List;

public class BeatModel extends BaseModel<Beat> {

    /**
     * Path templates whose @{...} placeholders are filled by plain String.replace. The list
     * templates end in a slash so that a limit and an offset can be appended.
     */
    private static final String URL_BEATS_RECENT_BEATS = "/beat/recent/";
    private static final String URL_BEATS_LIKE = "/beat/like";
    private static final String URL_BEATS_UNLIKE = "/beat/unlike";
    private static final String URL_BEATS_REPORT = "/beat/report";
    private static final String URL_BEATS_DELETE = "/beat/delete";
    /**
     * Example: userId 7 with offset 40 becomes "/user/7/sharedBeats/20/40" after the limit and
     * offset are appended.
     */
    private static final String URL_VIEW_USER_BEATS = "/user/@{userId}/sharedBeats/";
    private static final String URL_BEAT_VIEW = "/beat/@{beatId}";
    private static final String URL_EXPLORE_BEAT_BY_MOOD = "/explore/mood/@{moodName}/";

    /**
     * Page size placed in the recent and user beat list URLs, e.g. offset 0 gives "/beat/recent/20/0".
     */
    private static final int DEFAULT_LIMIT = 20;
    /**
     * Default number of beats that exploreWithMood asks for. It is appended straight after the
     * mood path, e.g. "/explore/mood/calm/6".
     */
    private static final int DEFAULT_EXPLORE_LIMIT = 6;

    /**
     * Every successful download below reports its parsed list to this listener, if the listener is
     * non-null.
     */
    public BeatModel(ModelDataChangeListener listener){
        super();
        setModelDataChangeListener(listener);
    }

    /**
     * Fetches one beat, e.g. beatId 42 requests "/beat/42". The "beat" field is parsed as a single
     * object, so the delivered list holds zero or one Beat. This method does not set the
     * prefer-clean flag, so whether stored data is cleared depends on the flag's current value.
     */
    public void downloadBeatId(int  beatId){
        String finalUrl = URL_BEAT_VIEW.replace("@{beatId}" , "" + beatId);
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                // The request is finished, so it is dropped from the tracked requests before
                // anything else. The null check keeps a missing request from reaching remove.
                if(request != null) requests.remove(request);
                List<Beat> beatReferences = new ArrayList<>();
                if(response != null && response.isJsonObject()){
                    JsonElement array = response.getAsJsonObject().get("beat");
                    Beat beat = Beat.newBeat(array);
                    // Beat.newBeat may return null, and a null is not added. In that case the
                    // listener still gets called, with an empty list.
                    if(beat != null) beatReferences.add(beat);
                    Slog.i(getClass() , "parsed beat references " + beatReferences.size());
                }
                // Clearing runs before the listener is notified, so old data is dropped before the
                // new list is delivered.
                if(isPreferCleanDataOnDataLoaded())
                    clearData();
                // The listener is called even when the response is not a JSON object, and then it
                // receives an empty list.
                if(getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request , beatReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String network_error, String server_error) {
                BeatModel.this.onOperationFail(request, errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                BeatModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };

        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.getMethod(finalUrl,  listener , true , true);
        addRequest(request_obj);

    }

    /**
     * First-page entry point: it sets the prefer-clean flag so that the arriving page replaces
     * stored data, then requests offset 0.
     */
    public void downloadRecentBeat(){
        setPreferCleanDataOnDataLoaded(true);
        downloadRecentBeat(0);
    }

    /**
     * Requests DEFAULT_LIMIT beats starting at the given offset, e.g. offset 40 gives
     * "/beat/recent/20/40". It leaves the prefer-clean flag as it currently is, so a later page
     * clears data only if the flag is still true.
     */
    public void downloadRecentBeat(int offset){

        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(request != null) requests.remove(request);
                List<Beat> beatReferences = new ArrayList<>();
                if(response != null && response.isJsonObject()){
                    JsonElement array = response.getAsJsonObject().get("beat");
                    // A missing "beat" field, or one that is not an array, yields an empty list.
                    // Entries that newBeat cannot turn into a Beat are skipped, so a page can hold
                    // fewer than 20 items.
                    if(array != null && array.isJsonArray()){
                        JsonArray beats = array.getAsJsonArray();
                        for(JsonElement beatData: beats){
                            Beat beat = Beat.newBeat(beatData);
                            if(beat != null) beatReferences.add(beat);
                        }
                    }
                    Slog.i(getClass() , "parsed beat references " + beatReferences.size());
                }
                if(isPreferCleanDataOnDataLoaded())
                    clearData();
                if(getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request , beatReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String network_error, String server_error) {
                BeatModel.this.onOperationFail(request, errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {

                BeatModel.this.onCredentialUpdated(oldRequest, newRequest);

            }
        };

        // The limit comes before the offset in the path.
        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.getMethod(URL_BEATS_RECENT_BEATS + DEFAULT_LIMIT + "/" + offset,  listener , true , true);
        addRequest(request_obj);

    }

    /**
     * First page of one user's shared beats: sets the prefer-clean flag, then requests offset 0.
     */
    public void downloadUserBeats(int userId){
        setPreferCleanDataOnDataLoaded(true);
        downloadUserBeats(userId, 0);
    }

    public void downloadUserBeats(int userId , int offset){
        // The user id is substituted before the limit and offset are appended on the request line
        // below.
        String finalUri = URL_VIEW_USER_BEATS.replace("@{userId}" , "" + userId);
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(request != null) requests.remove(request);
                List<Beat> beatReferences = new ArrayList<>();
                if(response != null && response.isJsonObject()){
                    JsonElement array = response.getAsJsonObject().get("beat");
                    if(array != null && array.isJsonArray()){
                        JsonArray beats = array.getAsJsonArray();
                        for(JsonElement beatData: beats){
                            Beat beat = Beat.newBeat(beatData);
                            if(beat != null) beatReferences.add(beat);
                        }
                    }
                    Slog.i(getClass() , "parsed beat references " + beatReferences.size());
                }
                if(isPreferCleanDataOnDataLoaded())
                    clearData();
                if(getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request , beatReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String network_error, String server_error) {
                BeatModel.this.onOperationFail(request, errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {

                BeatModel.this.onCredentialUpdated(oldRequest, newRequest);

            }
        };

        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.getMethod(finalUri +
                DEFAULT_LIMIT + "/" + offset,  listener , true , true);
        addRequest(request_obj);
    }

    /**
     * Explore entry point: sets the prefer-clean flag and asks for DEFAULT_EXPLORE_LIMIT beats.
     * The exclusions list must be non-null.
     */
    public void exploreWithMood(String intendedMoodName, Double lat, Double lon , List<Integer> exclusions ){
        setPreferCleanDataOnDataLoaded(true);
        exploreWithMood(intendedMoodName, lat, lon, exclusions, DEFAULT_EXPLORE_LIMIT);
    }

    /**
     * Sent as a POST with form parameters rather than a GET. The mood name is inserted into the
     * path exactly as given, and the limit is appended, e.g. "calm" with limit 6 gives
     * "/explore/mood/calm/6".
     */
    public void exploreWithMood(String intendedMoodName, Double lat, Double lon,  List<Integer> exclusions, int limit){
        String finalUrl = URL_EXPLORE_BEAT_BY_MOOD.replace("@{moodName}", intendedMoodName);
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        // Coordinates are sent only as a pair. If either one is null, neither is sent.
        if(lat != null && lon != null){
            params.put("lat", lat.toString());
            params.put("lon", lon.toString());
        }
        // size() is called directly, so exclusions must not be null. An empty list sends no
        // exclude_list. Otherwise the ids are serialized by Gson as a JSON array, e.g. [3, 9]
        // becomes "[3,9]".
        if(exclusions.size() != 0){
            Gson gson = new Gson();
            params.put("exclude_list",  gson.toJson(exclusions));
            Slog.i(getClass(), "exclude ids in json : " + params.map().get("exclude_list"));
        }
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(request != null) requests.remove(request);
                List<Beat> beatReferences = new ArrayList<>();
                if(response != null && response.isJsonObject()){
                    JsonElement array = response.getAsJsonObject().get("beat");
                    if(array != null && array.isJsonArray()){
                        JsonArray beats = array.getAsJsonArray();
                        for(JsonElement beatData: beats){
                            Beat beat = Beat.newBeat(beatData);
                            if(beat != null) beatReferences.add(beat);
                        }
                    }
                    Slog.i(getClass() , "parsed beat references " + beatReferences.size());
                }
                if(isPreferCleanDataOnDataLoaded())
                    clearData();
                if(getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request , beatReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String network_error, String server_error) {
                BeatModel.this.onOperationFail(request, errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {

                BeatModel.this.onCredentialUpdated(oldRequest, newRequest);

            }
        };

        // Unlike the other downloads, the request body carries the parameters built above.
        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.postMethod(finalUrl + limit,
                params, listener, true, true);
        addRequest(request_obj);
    }

    /**
     * Static, so the call is not tracked in any model's requests and nothing reaches a
     * ModelDataChangeListener.
     */
    public static void likeBeat(int beatId , final BasicNetworkResponseListener listener){
        staticCommonBeatModelCallHelper(URL_BEATS_LIKE, beatId, listener);
    }

    public static void unlikeBeat(int beatId , final BasicNetworkResponseListener listener){
        staticCommonBeatModelCallHelper(URL_BEATS_UNLIKE, beatId, listener);
    }

    public static void reportBeat(int beatId , BasicNetworkResponseListener listener){
        staticCommonBeatModelCallHelper(URL_BEATS_REPORT, beatId, listener);
    }
    
    public static void deleteBeat(int beatId , BasicNetworkResponseListener listener){
        staticCommonBeatModelCallHelper(URL_BEATS_DELETE, beatId, listener);
    }

    /**
     * Posts beat_id to the given action path. Success calls onSuccess(null) whatever the response
     * holds. Failures pass the error code and messages through unchanged. Credential updates are
     * ignored.
     */
    private static void staticCommonBeatModelCallHelper(String uri, int beatId, final BasicNetworkResponseListener listener){
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        params.put("beat_id", "" + beatId);
        NetworkOperationListener operationListener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request , int errorCode, String network_error, String server_error) {
                if(listener != null)
                    listener.onFailure(errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
            }
        };

        // The returned ServerRequest is not kept, so this request cannot be removed or tracked
        // through a model.
        ServerRequestManager.postMethod(uri,
                params, operationListener, true, true);

    }

}
