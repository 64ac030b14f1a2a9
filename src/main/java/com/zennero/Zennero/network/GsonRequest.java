/*
 * Sends one Volley request and turns its JSON body into an object of clazz, using a shared Gson
 * that holds the custom deserializers for Beat, User, AbstractMusic and Place.
 * parseNetworkResponse reads status_code first and produces a success, a SessionExpiredError or a
 * ZenneroError. deliverResponse then passes successes to the listener, while errors go to the
 * error listener given to the superclass. statusCode and getZenneroErrorFromJson are static, so
 * other code can read the same fields from a raw answer.
 */
package com.zennero.Zennero.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.Place;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.unit.ZenneroError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose JSON answer is parsed with Gson into clazz. The server's status_code
 * decides: 1 is a success, -2 an expired session, anything else an error of the server.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance serves all requests; Gson is thread-safe, so parses on Volley's worker
     * threads can share it.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Beat.class, new Beat.BeatDeserializer())
            .registerTypeAdapter(User.class, new User.UserDeserializer())
            .registerTypeAdapter(AbstractMusic.class, new AbstractMusic.AbstractMusicDeserializer())
            .registerTypeAdapter(Place.class, new Place.PlaceDeserializer())
            .create();

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in Content-Type; Volley's parseCharset falls back to
            // ISO-8859-1 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A successful body is parsed twice: once here for status_code and once by fromJson.
            switch (statusCode(json)) {
                case 1:
                    // Passing the parsed cache headers lets Volley cache the success as the
                    // server's headers allow.
                    return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
                case -2:
                    // The raw JSON becomes the error's message, and error listeners can single out
                    // an expired session with instanceof.
                    return Response.error(new SessionExpiredError(json));
                default:
                    // ZenneroError is handed over as the VolleyError, carrying status_code, error
                    // and message.
                    return Response.error(getZenneroErrorFromJson(json));
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalStateException e) {
            // JsonSyntaxException covers malformed text. IllegalStateException covers JSON that is
            // not an object, such as an array, because getAsJsonObject throws it.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The status_code of a JSON answer; 0 when it has none.
     */
    public static int statusCode(String json) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        // For example, {"status_code":1} gives 1, while {} gives 0, which parseNetworkResponse
        // treats as an error.
        return object.has("status_code") ? object.get("status_code").getAsInt() : 0;
    }

    public static ZenneroError getZenneroErrorFromJson(String json) {
        // Absent error or message fields become null. status_code comes from statusCode, which
        // parses the string a second time.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        return new ZenneroError(statusCode(json),
                object.has("error") ? object.get("error").getAsString() : null,
                object.has("message") ? object.get("message").getAsString() : null);
    }

    public static class SessionExpiredError extends VolleyError {
        public SessionExpiredError(String json) {
            super(json);
        }
    }
}
