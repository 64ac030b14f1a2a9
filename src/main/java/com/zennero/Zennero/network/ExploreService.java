/*
 * Posts explore queries for people and for beats of a mood. The overloads fill in a default limit
 * of 10 and no Facebook token. The limit is appended to the path, and the optional filters go into
 * form parameters only when present, so the server sees missing keys rather than empty values.
 */
package com.zennero.Zennero.network;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.zennero.Zennero.network.endpoint.BeatArrayEndPoint;
import com.zennero.Zennero.network.endpoint.ExplorePeopleEndPoint;

import java.util.HashMap;
import java.util.List;

public class ExploreService extends ApiService {

    private final static String URL_EXPLORE_BEAT_BY_MOOD = "/explore/mood/@{moodName}/";
    private final static String URL_EXPLORE_PEOPLE = "/explore/people/";
    private static final int EXPLORE_DEFAULT_LIMIT = 10;

    public static ExploreService with() {
        return new ExploreService();
    }

    public void explorePeople(List<Integer> excludesIds, ApiServiceDelegate<ExplorePeopleEndPoint> delegate) {
        explorePeople(excludesIds, null, delegate);
    }

    public void explorePeople(List<Integer> excludesIds, String fbAccessToken, ApiServiceDelegate<ExplorePeopleEndPoint> delegate) {
        explorePeople(excludesIds, fbAccessToken, EXPLORE_DEFAULT_LIMIT, delegate);
    }

    public void explorePeople(List<Integer> excludesIds, String fbAccessToken, int limit, ApiServiceDelegate<ExplorePeopleEndPoint> delegate) {
        // For example, limit 10 gives "/explore/people/10".
        String endPoint = host + URL_EXPLORE_PEOPLE + limit;

        HashMap<String, String> params = new HashMap<>();
        if (excludesIds == null || excludesIds.size() == 0) {
            //skip it
        } else {
            // The ids are sent as one JSON array string; for example a list of 4 and 9 becomes
            // "[4,9]".
            params.put("exclude_list", new Gson().toJson(excludesIds));
        }
        if (fbAccessToken != null) {
            params.put("facebook_access_token", fbAccessToken);
        }

        request(Request.Method.POST, endPoint, params, ExplorePeopleEndPoint.class, delegate);
    }

    /**
     * Used for list all beat at mood
     *
     * @param excludesIds id of beat to ignore
     */
    public void exploreWithMood(String moodName, Double lat, Double lon, List<Integer> excludesIds, ApiServiceDelegate<BeatArrayEndPoint> delegate) {
        exploreWithMood(moodName, lat, lon, excludesIds, EXPLORE_DEFAULT_LIMIT, delegate);
    }

    /**
     * Used for list all beat at mood
     */
    public void exploreWithMood(String moodName, Double lat, Double lon, List<Integer> excludesIds, int limit, ApiServiceDelegate<BeatArrayEndPoint> delegate) {
        // For example, mood "happy" with limit 10 gives "/explore/mood/happy/10". A mood name
        // containing a space makes request throw IllegalArgumentException.
        String endPoint = host + URL_EXPLORE_BEAT_BY_MOOD.replace("@{moodName}", moodName) + limit;

        HashMap<String, String> params = new HashMap<>();
        if (excludesIds == null || excludesIds.size() == 0) {
            //skip it
        } else {
            params.put("exclude_list", new Gson().toJson(excludesIds));
        }
        // Location is sent only when both coordinates are given; if only one is present, neither
        // is sent.
        if (lat != null && lon != null) {
            params.put("lat", lat.toString());
            params.put("lon", lon.toString());
        }
        request(Request.Method.POST, endPoint, params, BeatArrayEndPoint.class, delegate);
    }

}
