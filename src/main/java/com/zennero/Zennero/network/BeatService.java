/*
 * Builds beat endpoint URLs by putting ids, limits and offsets into path templates prefixed with
 * host, then sends each through ApiService.request with the response class its delegate expects.
 * Like and unlike pass their own empty delegates, so their results and errors are dropped. A
 * session-expired error still triggers re-login and retry, because ApiService handles it before
 * any delegate. Create uses the multipart path to upload a file.
 */
package com.zennero.Zennero.network;

import com.android.volley.Request;
import com.zennero.Zennero.network.endpoint.BeatArrayEndPoint;
import com.zennero.Zennero.network.endpoint.BeatEndPoint;
import com.zennero.Zennero.network.endpoint.PlacesEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ZenneroError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Api for retrieve Beat data
 */
public class BeatService extends ApiService {

    /**
     * Page size put into the like-list path.
     */
    private static final int DEFAULT_LIMIT = 20;
    private static final int DEFAULT_EXPLORE_LIMIT = 6;

    private static final String URL_VIEW_USER_BEATS = "/user/@{userId}/sharedBeats/";
    private static final String URL_LIKE_LIST = "/beat/:beatId/likeList/:limit/";

    private static final String URL_BEAT_VIEW = "/beat/@{beatId}";
    private static final String URL_BEAT_GUEST = "/beat/guest";
    /**
     * The page size of 20 is fixed in the path and the offset is appended after the slash; for
     * example offset 40 gives "/beat/recent/20/40".
     */
    private static final String URL_BEATS_RECENT_BEATS = "/beat/recent/20/";
    private static final String URL_BEATS_LIKE = "/beat/like";
    private static final String URL_BEATS_UNLIKE = "/beat/unlike";
    private static final String URL_BEATS_REPORT = "/beat/report";
    private static final String URL_BEATS_DELETE = "/beat/delete";

    /**
     * Returns a new instance each time, so separate calls do not overwrite each other's recorded
     * state.
     */
    public static BeatService with(){
        return new BeatService();
    }

    private BeatService(){

    }

    /**
     * get beat from beatId returns delegate {@link BeatEndPoint}
     */
    public void getBeatWithId(int beatId, ApiServiceDelegate<BeatEndPoint> delegate) {
        // For example, beatId 15 becomes host + "/beat/15".
        String finalUrl = host+URL_BEAT_VIEW.replace("@{beatId}", beatId + "");

        request(Request.Method.GET, finalUrl, null, BeatEndPoint.class, delegate);
    }

    /**
     * get recent beats for unauthorized view from the offset, 20 a page
     */
    public void getRecentBeatsForUnauthViewWithOffset(int offset, ApiServiceDelegate<BeatArrayEndPoint> delegate){
        // The guest path is built the same way; offset 0 gives "/beat/guest/20/0".
        request(Request.Method.GET, host+URL_BEAT_GUEST + "/20/" + offset, null, BeatArrayEndPoint.class, delegate);
    }

    /**
     * get beat from the last offset {offset + 20} returns delegate {@link BeatArrayEndPoint} of last 20 beats
     */
    public void getRecentBeatsWithOffset(int offset, ApiServiceDelegate<BeatArrayEndPoint> delegate) {
        request(Request.Method.GET, host + URL_BEATS_RECENT_BEATS + offset, null, BeatArrayEndPoint.class, delegate);
    }


    /**
     * like a beat
     * request PostMethod, the response is ignored
     */
    public void like(int beatId) {

        Map<String, String> param = new HashMap<String, String>();
        // The id is sent as a form field, not in the path.
        param.put("beat_id", String.valueOf(beatId));

        // The inline delegate ignores both outcomes, so callers get no feedback from a like.
        request(Request.Method.POST, host + URL_BEATS_LIKE, param, StandardEndPoint.class, new ApiServiceDelegate<StandardEndPoint>() {
            @Override
            public void success(StandardEndPoint object) {

            }

            @Override
            public void error(ZenneroError errorMessage) {

            }
        });
    }

    /**
     * unlike a beat
     * request PostMethod, the response is ignored
     */
    public void unlike(int beatId) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("beat_id", String.valueOf(beatId));
        request(Request.Method.POST, host + URL_BEATS_UNLIKE, param, StandardEndPoint.class, new ApiServiceDelegate<StandardEndPoint>() {
            @Override
            public void success(StandardEndPoint object) {

            }

            @Override
            public void error(ZenneroError errorMessage) {

            }
        });
    }
    /*
     * get a pagination list of users who have liked an individual beat
     * return delegate {@link UsersEndPoint}
     */
    public void likeList(int beatId, int offset, ApiServiceDelegate<UsersEndPoint> delegate)
    {
        // For example, beatId 7 and offset 40 give "/beat/7/likeList/20/40"; the offset follows
        // the template's trailing slash.
        String endpoint = host+URL_LIKE_LIST.replace(":beatId",""+beatId)
                                                        .replace(":limit","" + DEFAULT_LIMIT) + offset;

        request(Request.Method.GET, endpoint, null, UsersEndPoint.class, delegate);
    }

    /*
     * report a beat
     * return delegate {@link StandardEndPoint}
     */
    public void reportBeat(int beatId, ApiServiceDelegate<StandardEndPoint> delegate){
        String endPoint = host + URL_BEATS_REPORT;

        Map<String, String> params = new HashMap<String, String>();
        params.put("beat_id", String.valueOf(beatId));

        request(Request.Method.POST, endPoint, params, StandardEndPoint.class, delegate);
    }

    /*
     * delete a beat
     * return delegate {@link StandardEndPoint}
     */
    public void deleteBeat(int beatId, ApiServiceDelegate<StandardEndPoint> delegate){
        String endPoint = host + URL_BEATS_DELETE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("beat_id", String.valueOf(beatId));

        request(Request.Method.POST, endPoint, params, StandardEndPoint.class, delegate);
    }


    /**
     * The raw map is passed on unchanged; every entry becomes a form field, and the file is sent
     * under the name "fileUpload".
     */
    public void create(HashMap params, File file, ApiServiceDelegate<StandardEndPoint> delegate){
        String URL_BEAT_CREATE="/beat/create";
        String endPoint = host+URL_BEAT_CREATE;

        // use multipart for sending file
        requestMultipart(endPoint, params, file, StandardEndPoint.class, delegate);
    }

    private static final String URL_BEAT_LOCATION_BY_LATLONG="/beat/location/lat/:latitude/long/:longitude";

    public void location(String lat, String lon, ApiServiceDelegate<PlacesEndPoint> delegate){
        // Coordinates are inserted verbatim, for example "1.5" and "103.8" give
        // "/beat/location/lat/1.5/long/103.8". A value containing a space makes request throw
        // IllegalArgumentException.
        String endPoint = URL_BEAT_LOCATION_BY_LATLONG.replace(":latitude", lat).replace(":longitude", lon);
        request(Request.Method.GET, host+endPoint, null, PlacesEndPoint.class, delegate);
    }
}
