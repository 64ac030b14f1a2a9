/*
 * Sends echo requests for a beat: a paged GET of new echo details and a POST that creates an echo.
 * Both fill path placeholders and go through ApiService.request.
 */
package com.zennero.Zennero.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.zennero.Zennero.network.endpoint.NewEchoDetailEndPoint;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;

import java.util.HashMap;
import java.util.List;

public class EchoService extends ApiService {

    private EchoService(){
    }

    public static EchoService with(){
        return new EchoService();
    }

    private static String URL_NEW_ECHO_DETAIL="/beat/:beatId/newEchoDetail/:limit/:offset";
    public void getNewEchoDetailByBeatId(int id, int limit, int offset, ApiServiceDelegate<NewEchoDetailEndPoint> delegate){
        String url = host;
        // For example, id 3, limit 10 and offset 0 give "/beat/3/newEchoDetail/10/0".
        url += URL_NEW_ECHO_DETAIL
                .replace(":beatId", String.valueOf(id))
                .replace(":limit", String.valueOf(limit))
                .replace(":offset", String.valueOf(offset));
        request(Request.Method.GET, url, null, NewEchoDetailEndPoint.class, delegate);
    }

    private static String URL_CREATE_ECHO = "/beat/@{beatId}/newEcho";
    public void createEcho(int beatId,
                           String moodName, String moodColor,
                           String message, List<String> tags, String mentionList, ApiServiceDelegate<StandardEndPoint> delegate){
        String url = host + URL_CREATE_ECHO.replace("@{beatId}", beatId + "");
        HashMap<String, String> params = new HashMap<String, String>();
        // Message, mentions and tags are added only when present, while the two mood fields are
        // always put, even when null.
        if(message != null)
            params.put("message", message);
        if(mentionList != null)
            params.put("tagged_user_list", mentionList);
        if(tags != null && tags.size() > 0) {
            // Tags are joined with ", " and every '#' is removed; for example ["#calm", "happy"]
            // becomes "calm, happy".
            String temp = TextUtils.join(", ", tags).replaceAll("#", "");
            params.put("tag_list", temp);
        }
        params.put("mood_color", moodColor);
        params.put("mood_name", moodName);

        request(Request.Method.POST, url, params, StandardEndPoint.class, delegate);
    }

}
