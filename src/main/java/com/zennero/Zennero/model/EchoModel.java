/*
 * Loads pages of echoes for a beat and posts new echoes. downloadEchoDetail follows the beat list
 * pattern: it registers the request, and on success removes it, parses the "echo" array, clears
 * data if the prefer-clean flag is set, and notifies the model's change listener. createEcho
 * instead reports to its own EchoPostingListener, and it removes its request on failure as well as
 * on success.
 */
package com.zennero.Zennero.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.Echo;

import java.util.ArrayList;
import java.util.List;

public class EchoModel extends BaseModel<Echo> {

    private static final String URL_ECHO_DETAIL = "/beat/@{beatId}/newEchoDetail/";
    private static final String URL_ECHO_POST = "/beat/@{beatId}/newEcho";
    private static final int DEFAULT_LIMIT = 20;


    public EchoModel(ModelDataChangeListener listener){
        super();
        setModelDataChangeListener(listener);
    }

    /**
     * First page entry point: sets the prefer-clean flag, then requests offset 0.
     */
    public void downloadEchoDetail(int beatId){
        setPreferCleanDataOnDataLoaded(true);
        downloadEchoDetail(beatId, 0);
    }

    /**
     * Example: beatId 5 with offset 20 builds "/beat/5/newEchoDetail/20/20", where the limit comes
     * before the offset. This overload does not change the prefer-clean flag.
     */
    public void downloadEchoDetail(int beatId , int  offset){
        String finalUrl = URL_ECHO_DETAIL.replace("@{beatId}" , "" + beatId) + DEFAULT_LIMIT +
                "/" + offset;
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(request != null) requests.remove(request);
                List<Echo> echoReferences = new ArrayList<>();
                if(response != null && response.isJsonObject()){
                    JsonElement echoArr = response.getAsJsonObject().get("echo");
                    // A missing or non-array "echo" field delivers an empty list. Elements that
                    // Echo.newEcho returns as null are skipped.
                    if(echoArr != null && echoArr.isJsonArray()){
                        JsonArray echoArray = echoArr.getAsJsonArray();
                        for(JsonElement ele: echoArray){
                            Echo echo = Echo.newEcho(ele);
                            if(echo != null) echoReferences.add(echo);
                        }
                    }
                    Slog.i(getClass() , "parsed echo references " , echoReferences.size());
                }
                // Stored data is cleared before the listener receives the new page.
                if(isPreferCleanDataOnDataLoaded())
                    clearData();
                if(getModelDataChangeListener() != null)
                    getModelDataChangeListener().onRequestReceived(request , echoReferences);
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String network_error, String server_error) {
                EchoModel.this.onOperationFail(request, errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                EchoModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };
        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.getMethod(finalUrl,  listener , true , true);
        addRequest(request_obj);
    }

    /**
     * Posts a new echo to "/beat/{beatId}/newEcho". The result goes only to echoPostingListener.
     * The model's change listener is not called, and no echo is parsed from the response.
     */
    public void createEcho(int beatId , String echoMoodName , String echoMoodColor ,
                String message , final List<String> tagList , String mentionList , final EchoPostingListener echoPostingListener){
        String finalUrl = URL_ECHO_POST.replace("@{beatId}" , "" + beatId);
        NetworkOperationListener listener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request , JsonElement response) {
                if(request != null) requests.remove(request);
                if(echoPostingListener != null)
                    echoPostingListener.onSuccess();
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String network_error, String server_error) {
                // Unlike the downloads, failure is handled here and not passed to
                // EchoModel.this.onOperationFail, so the request is removed from tracking
                // explicitly.
                if(request != null) requests.remove(request);
                if(echoPostingListener != null)
                    echoPostingListener.onFailure(errorCode, network_error, server_error);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                EchoModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };

        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();
        // Message and mentionList are optional and sent only when non-null. mentionList is
        // forwarded as an already formatted string.
        if(message != null) params.put("message", message);
        if(mentionList != null) params.put("mentionList", mentionList);

        // Tags are joined with ", " and then every "#" is removed, e.g. ["#sun", "rain"] becomes
        // "sun, rain". A null or empty list sends no tag_list.
        if(tagList != null && tagList.size() > 0){
            String tagString = TextUtils.join(", ", tagList);
            tagString = tagString.replaceAll("#" , "");
            params.put("tag_list" , tagString);
        }

        // Unlike the optional fields above, mood color and name are always put.
        params.put("mood_color", echoMoodColor);
        params.put("mood_name", echoMoodName);

        ServerRequestManager.ServerRequest request_obj =  ServerRequestManager.postMethod(finalUrl,  params,
                listener , true , true);
        addRequest(request_obj);

    }

    /**
     * Result callback for createEcho. onSuccess carries no response data.
     */
    public interface EchoPostingListener{
        public void onSuccess();
        public void onFailure(int errorCode, String network_error, String server_error);
    }

}
