/*
 * Checks for an app update through ServerRequestManager, and fetches the mood list and the
 * mood-color table as JSON from fixed absolute URLs through Volley. checkVersion registers its
 * request, removes it on success or failure, and reports the parsed fields to a
 * VersionCheckedCallback. The two settings fetches build low-priority Volley StringRequests, queue
 * them on the application's request queue with a generated tag, parse the body with Gson, and hand
 * the result to a success-only callback. Volley errors and malformed JSON produce no callback.
 */
package com.zennero.Zennero.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.MoodColor;
import com.zennero.Zennero.unit.MoodMap;

public class GeneralRequestModel extends BaseModel<Object>{

    /**
     * Absolute URLs passed straight to Volley StringRequest. The version path below is relative
     * and goes through ServerRequestManager instead.
     */
    private static final String URL_MOOD_LIST = "https://settings.example/mood.json";
    private static final String URL_MOOD_COLOR_LIST = "https://settings.example/moodColorPairs.json";
    private static final String URL_VERSION_CHECKING =  "/version/android/@{versionCode}";

    /**
     * Example: installed version 12 requests "/version/android/12". The results start as the
     * installed version, no forced update and a null change log, so a response without these
     * fields reports the installed version as the latest.
     */
    public  void checkVersion(final int installedVersionCode , final VersionCheckedCallback callback){
        String finalUrl = URL_VERSION_CHECKING.replace("@{versionCode}" , "" + installedVersionCode);
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(request != null) requests.remove(request);
                int latest_version = installedVersionCode;
                boolean hasAutoUpdate = false;
                String changeLog = null;

                // With a null callback the response is not parsed at all, though the request is
                // still removed above.
                if(callback != null){
                    if(response != null && response.isJsonObject()){
                        JsonObject obj = response.getAsJsonObject();
                        JsonElement ele = obj.get("version");
                        // Each field overrides its default only when it is present and a JSON
                        // primitive.
                        if(ele != null && ele.isJsonPrimitive()) latest_version = ele.getAsInt();
                        ele = obj.get("forceUpdate");
                        if(ele != null && ele.isJsonPrimitive()) hasAutoUpdate = ele.getAsBoolean();
                        ele = obj.get("changeLog");
                        if(ele != null && ele.isJsonPrimitive()) changeLog = ele.getAsString();
                    }
                    // onSuccess runs even when the response is not a JSON object, and then it
                    // passes the defaults.
                    callback.onSuccess(latest_version, hasAutoUpdate, changeLog);
                }


            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request,
                                        int errorCode, String network_error, String server_error) {
                if(request != null) requests.remove(request);
                if(callback != null)
                    callback.onFailure(errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest,
                                            ServerRequestManager.ServerRequest newRequest) {

                GeneralRequestModel.this.onCredentialUpdated(oldRequest, newRequest);

            }
        };

        // Both flags are false here, while the beat and echo downloads pass true.
        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.getMethod(finalUrl,  listener , false , false);
        addRequest(request_obj);

    }

    /**
     * Fetches the mood list. The callback runs only when the body parses as JSON. A
     * JsonSyntaxException is logged and swallowed, so the caller hears nothing.
     */
    public void getMoodList(final MoodListCallback callback){
        StringRequest req = new StringRequest(Request.Method.GET,
                URL_MOOD_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JsonParser parser = new JsonParser();
                            JsonElement element = parser.parse(response);
                            MoodMap moodMap = MoodMap.newMoodMap(element);
                            if(callback != null) callback.onSuccess(moodMap);
                        }catch (JsonSyntaxException e){
                            Slog.exception(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // silently ignore the erroneous response
            }
        }){
            // Volley dispatches queued requests by priority, so this fetch yields to
            // higher-priority requests waiting in the same queue.
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        // The tag comes from ServerRequestManager.requestTagGenerateor for this request.
        BaseApplication.getInstance().addToRequestQueue(req, ServerRequestManager.requestTagGenerateor(req)
        );

    }

    /**
     * Same flow as getMoodList, but the parsed element is turned into a MoodColor.
     */
    public void getMoodColor(final MoodColorCallback callback){
        StringRequest req = new StringRequest(Request.Method.GET,
                URL_MOOD_COLOR_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JsonParser parser = new JsonParser();
                            JsonElement element = parser.parse(response);
                            MoodColor moodColor = MoodColor.newMoodColor(element);
                            if(callback != null) callback.onSuccess(moodColor);
                        }catch (JsonSyntaxException e){
                            Slog.exception(e);
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are dropped, so the callback has no failure path.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // silently ignore the erroneous response
            }
        }){  @Override
        public Priority getPriority() {
            return Priority.LOW;
        }};

        BaseApplication.getInstance().addToRequestQueue(req, ServerRequestManager.requestTagGenerateor(req)
        );

    }

    /**
     * Success-only callbacks. A failed fetch or parse calls nothing, so a caller should not wait
     * on these.
     */
    public interface MoodListCallback{
        void onSuccess(MoodMap moodMap);
    }

    public interface MoodColorCallback{
        void onSuccess(MoodColor  moodColor);
    }

    /**
     * isForced carries the response's "forceUpdate" field. onFailure receives the error details
     * from ServerRequestManager unchanged.
     */
    public interface VersionCheckedCallback{
        void onSuccess(int latestVersion, boolean isForced, String changeLog);
        void onFailure(int errorCode, String network_error, String server_error);
    }

}
