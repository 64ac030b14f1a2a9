/*
 * Wraps four follow actions: accept, reject, send request and unfollow. Each posts the target
 * user_id to a fixed path through ApiService.request.
 */
package com.zennero.Zennero.network;

import com.android.volley.Request;
import com.zennero.Zennero.network.endpoint.FollowSendRequestEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;

import java.util.HashMap;

public class FollowService extends ApiService {

    private FollowService(){
    }

    public static FollowService with() {
        return new FollowService();
    }

    public void followAccept(String user_id, ApiServiceDelegate<StandardEndPoint> delegate){
        String endpoint = host + "/follow/accept";
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is put as given, so a null id becomes a null form value.
        params.put("user_id", user_id);

        request(Request.Method.POST, endpoint, params, StandardEndPoint.class, delegate);
    }

    public void followReject(String user_id, ApiServiceDelegate<StandardEndPoint> delegate){
        String endpoint = host + "/follow/reject";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);

        request(Request.Method.POST, endpoint, params, StandardEndPoint.class, delegate);
    }

    public void followSendRequest(String user_id, ApiServiceDelegate<FollowSendRequestEndPoint> delegate){
        String endpoint = host + "/follow/sendRequest";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);

        // Only this action parses into FollowSendRequestEndPoint; the other three expect
        // StandardEndPoint.
        request(Request.Method.POST, endpoint, params, FollowSendRequestEndPoint.class, delegate);
    }

    public void unFollow(String user_id, ApiServiceDelegate<StandardEndPoint> delegate){
        String endpoint = host + "/unfollow";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);

        request(Request.Method.POST, endpoint, params, StandardEndPoint.class, delegate);
    }
}
