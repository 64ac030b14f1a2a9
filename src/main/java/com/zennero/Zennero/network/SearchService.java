/*
 * Sends user and beat search queries through ApiService and hands each parsed response or error
 * straight to the caller's delegate. with() returns a new stateless instance on every call.
 */
package com.zennero.Zennero.network;

import com.zennero.Zennero.network.endpoint.SearchBeatEndPoint;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;

import java.util.HashMap;

public class SearchService extends ApiService {

    public static SearchService with() {
        return new SearchService();
    }

    SearchService() {}

    /**
     * The username is the only parameter sent to /search/user.
     */
    public void searchUser(String username, final ApiServiceDelegate<UsersEndPoint> delegate) {

        String endpoint = host + "/search/user";

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);

        request(1, endpoint, params, UsersEndPoint.class, delegate);
    }

    /**
     * The keyword is the only parameter sent to /search/beat.
     */
    public void searchBeat(String keyword, final ApiServiceDelegate<SearchBeatEndPoint> delegate) {

        String endpoint = host + "/search/beat";

        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);

        request(1, endpoint, params, SearchBeatEndPoint.class, delegate);
    }
}
