/*
 * Loads the current user's activity feed page by page, and after each successful load tells the
 * server to mark all activity as read. A page load sends a GET, parses the "activity" array into
 * ZenneroActivity objects, calls clearData when the prefer-clean flag is set, and notifies the
 * data-change listener. Only then does it send the mark-as-read POST. Both requests are added to
 * the inherited requests collection and removed from it in their completion handlers.
 */
package com.zennero.Zennero.model;

import com.google.gson.JsonElement;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.unit.ZenneroActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SActivityModel extends BaseModel<ZenneroActivity> {
    private static final String URL_READ_ALL_ACTIVITY = "/me/readAllActivity";
    private static final String URL_GET_ACTIVITY = "/me/activity/";
    /**
     * Page size placed before the offset in the activity URL.
     */
    private static final int DEFAULT_LIMIT = 20;
    public SActivityModel(ModelDataChangeListener listener) {
        setModelDataChangeListener(listener);
    }

    /**
     * get current user activity
     */
    public void downloadCurrentUserActivity() {
        setPreferCleanDataOnDataLoaded(true);
        // Only the first-page call sets the prefer-clean flag; calling the offset overload
        // directly leaves the flag unchanged.
        downloadCurrentUserActivity(0);
    }

    /**
     * get current user activity with offset for pagination support
     * @param offset the start index to list activities
     */
    public void downloadCurrentUserActivity(int offset) {
        // Offset 0 gives "/me/activity/20/0" and offset 20 gives "/me/activity/20/20".
        String finalUrl = URL_GET_ACTIVITY + DEFAULT_LIMIT + "/" + offset;

        NetworkOperationListener requestListener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                if (request != null)
                    requests.remove(request);

                List<ZenneroActivity> activityReferences = new ArrayList<>();
                if (result != null && result.isJsonObject()) {
                    JsonElement activityArr = result.getAsJsonObject().get("activity");
                    if (activityArr != null && activityArr.isJsonArray()) {
                        Iterator<JsonElement> iterator = activityArr.getAsJsonArray().iterator();
                        while (iterator.hasNext()) {
                            JsonElement ele = iterator.next();
                            ZenneroActivity activity = ZenneroActivity.newZenneroActivity(ele);
                            if (activity != null)
                                activityReferences.add(activity);
                        }
                    }
                    // Logged only for a JSON object response; otherwise the listener receives an
                    // empty list.
                    Slog.i(this.getClass(), "parsed activity references", activityReferences.size());
                }

                if (isPreferCleanDataOnDataLoaded())
                    clearData();

                if (getModelDataChangeListener() !=null)
                    getModelDataChangeListener().onRequestReceived(request, activityReferences);

                // Runs after every successful page load, including later pages and empty results,
                // and only after the listener has been notified.
                markAllActivityAsRead();
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int statusCode, String message, String response) {
                SActivityModel.this.onOperationFail(request, statusCode, message, response);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                SActivityModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };

        ServerRequestManager.ServerRequest request = ServerRequestManager.getMethod(finalUrl, requestListener, true, true);
        // Registered so the success handler can remove it when the response arrives.
        requests.add(request);
    }

    /**
     * mark all activities of the current user as read
     */
    public void markAllActivityAsRead() {
        // The POST carries no parameters; the endpoint alone identifies the action.
        ServerRequestManager.StringParams params = new ServerRequestManager.StringParams();

        NetworkOperationListener requestListener = new NetworkOperationListener() {
            @Override
            public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement result) {
                if (request != null)
                    requests.remove(request);
                Slog.i(this.getClass(), "mark all activity as read");
            }

            @Override
            public void onOperationFail(ServerRequestManager.ServerRequest request, int statusCode, String message, String response) {
                // A failure only removes the request; it is not passed to the model's
                // onOperationFail, so the data-change listener hears nothing of it.
                if (request != null)
                    requests.remove(request);
            }

            @Override
            public void onCredentialUpdated(ServerRequestManager.ServerRequest oldRequest, ServerRequestManager.ServerRequest newRequest) {
                // Credential updates still go to the model's inherited handler, unlike failures of
                // this request.
                SActivityModel.this.onCredentialUpdated(oldRequest, newRequest);
            }
        };
        ServerRequestManager.ServerRequest request = ServerRequestManager.postMethod(URL_READ_ALL_ACTIVITY, params, requestListener, true, true);
        requests.add(request);
    }
}
