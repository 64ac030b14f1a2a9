/*
 * Uploads form fields and one file as a multipart POST with the async HTTP client, then reports
 * back through Volley listener interfaces, so ApiService handles the result like its Volley
 * requests. The constructor does all setup and starts the post; the client later calls onSuccess
 * or onFailure on this handler. onSuccess reads a status from the JSON body with
 * GsonRequest.statusCode and either parses it into clazz, reports a session-expired error, or
 * turns the body into a ZenneroError.
 */
package com.zennero.Zennero.network;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennero.Zennero.unit.ZenneroError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;

public class GsonMultiPartRequest<T> extends AsyncHttpResponseHandler {

    private final Response.Listener<T> responseListener;
    private final Response.ErrorListener errorListener;
    /**
     * Set in the constructor and cleared in onFinish once the request completes.
     */
    private AsyncHttpClient client;
    private final Gson gson = new Gson();
    private final Class<T> clazz;

    public GsonMultiPartRequest(String url, Class<T> clazz, Map<String,String> headers,Map<String,String> params, File fileUpload,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener){
        client = new AsyncHttpClient();
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.clazz = clazz;
        RequestParams requestParams = new RequestParams();
        if (params!=null)
        {
            for (String key : params.keySet()) {
                String value = params.get(key);
                requestParams.put(key, value);
            }
        }
        try {
            // The file is sent under the field name "fileUpload". A missing file is reported to
            // errorListener, and execution still continues to the post below.
            requestParams.put("fileUpload", fileUpload);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
        }
        // headers must be non-null; ApiService always passes a map.
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            client.addHeader(key, value);
        }
        client.post(url, requestParams, this);
    }

    @Override
    public void onSuccess(int httpStatusCode, Header[] headers, byte[] responseBody) {
        try{
            // The body is decoded with the platform default charset.
            String json = new String(responseBody);
            // check if ok
            switch (GsonRequest.statusCode(json)) {
                // A status of 1 is parsed into clazz; -2 becomes a SessionExpiredError, so
                // ApiService logs in again and retries; any other value is turned into a
                // ZenneroError built from the body.
                case 1:
                    responseListener.onResponse(gson.fromJson(json,clazz));
                    break;
                case -2:
                    errorListener.onErrorResponse(new GsonRequest.SessionExpiredError(json));
                    break;
                default:
                    final ZenneroError error = GsonRequest.getZenneroErrorFromJson(json);
                    errorListener.onErrorResponse(error);
                    break;
            }
        }
        catch (JsonSyntaxException e){
            // A body that does not parse becomes a ParseError, which ApiService then wraps in a
            // ZenneroError for the delegate.
            errorListener.onErrorResponse(new ParseError(e));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport failures and non-success HTTP statuses are wrapped in a VolleyError.
        errorListener.onErrorResponse(new VolleyError(error));
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Drops the client once the request has finished.
        client = null;

    }
}
