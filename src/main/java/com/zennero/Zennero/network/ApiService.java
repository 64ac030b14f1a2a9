/*
 * Base class for the app's API calls. A subclass builds an absolute URL from host and calls
 * request, requestString or requestMultipart. Each of these records the call in instance fields,
 * adds version and session headers, and sends the request with this object as the error listener.
 * Success flows through didResponseOK to the one stored delegate. Errors arrive in
 * onErrorResponse, where a session-expired error starts didSessionExpired: a re-login, then retry,
 * which replays the last recorded call from those fields. Because each call overwrites the shared
 * fields, one instance tracks only its latest request.
 */
package com.zennero.Zennero.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.unit.ZenneroError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ApiService implements Response.ErrorListener {

    /**
     * Header names added by every request method; the version header is always sent, while the
     * token and username headers are sent only while a current user exists.
     */
    public static final String HEADER_ZENNERO_TOKEN_KEY="X-Zennero-token";
    public static final String HEADER_ZENNERO_USERNAME_KEY="X-Zennero-username";
    public static final String HEADER_ANDROID_VERSION_KEY="X-Zennero-android-version";

    /**
     * Base address that subclasses prepend to their paths; it is read once from a system property,
     * with a fallback used when the property is unset.
     */
    protected static String host = System.getProperty("zennero.api.host", "https://api.moodtunes.example");

    /**
     * mClazz, mMethod, mParams, mUrl and mDelegate describe the most recent call so that retry can
     * resend it and the callbacks know whom to notify; every request method overwrites them before
     * sending.
     */
    private Class mClazz;
    private int mMethod;
    private Map<String,String> mParams;
    public String mUrl;
    public Map params;
    private ApiServiceDelegate mDelegate;
    /**
     * Held weakly so this service does not keep the Context alive; it is set only through
     * with(Context) and stays null when that context is null.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Rebuilt on each call so its generic type matches the class being parsed.
     */
    private Response.Listener responseListener;

    /**
     * A null context is accepted and simply leaves mContextRef unset.
     */
    public static ApiService with(Context context)
    {
        ApiService service = new ApiService();
        if (context!=null) {
            service.mContextRef = new WeakReference<Context>(context);
        }
        return service;
    }

    /**
     * Validation throws IllegalArgumentException before any field is touched, so a rejected URL
     * leaves the previous call intact for retry.
     */
    protected <T> void request(int type, String url, final Map<String,String> params, final Class<T> clazz, final ApiServiceDelegate delegate)
    {
        if (url==null)
            throw new IllegalArgumentException("Url cannot be null");
        if (url.contains(" "))
            throw new IllegalArgumentException("Url cannot have space");

        // Recorded before sending so a later session-expired error can replay exactly this call
        // and route the result to this delegate.
        mDelegate = delegate;
        this.mUrl = url;
        this.mMethod = type;
        this.mParams = params;
        this.mClazz = clazz;
        responseListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                didResponseOK(response);
            }
        };

        // The current user's token and username are read at send time, so a retry after re-login
        // carries the refreshed session.
        Map<String,String> headers = new HashMap<String,String >();
        headers.put(HEADER_ANDROID_VERSION_KEY, "preview-v5");
        if(SBUser.currentUser() != null){
            headers.put(HEADER_ZENNERO_TOKEN_KEY,SBUser.currentUser().getSession_token());
            headers.put(HEADER_ZENNERO_USERNAME_KEY,SBUser.currentUser().getUsername());
        }
        // GsonRequest receives the headers directly; the getParams override returns the caller's
        // map as form parameters, and that map is null for the GET calls in the services.
        GsonRequest<T> req = new GsonRequest<T>(type,url,clazz,headers,responseListener,this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Queued on the app-wide request queue; the method returns at once and the delegate is
        // called later from the listeners.
        AppController.getInstance().addToRequestQueue(req);
    }

    @Deprecated
    protected void requestString(int type, String url, final Map<String,String> params, final ApiServiceDelegate<String> delegate){

        if (url==null)
            throw new IllegalArgumentException("Url cannot be null");
        if (url.contains(" "))
            throw new IllegalArgumentException("Url cannot have space");

        mDelegate = delegate;
        this.mUrl = url;
        this.mMethod = type;
        this.mParams = params;
        this.mClazz = String.class;
        responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                didResponseOK(response);
            }
        };
        // StringRequest has no headers argument, so the headers are supplied through the
        // getHeaders override below.
        final Map<String,String> headers = new HashMap<String,String >();
        headers.put(HEADER_ANDROID_VERSION_KEY, "preview-v5");
        if(SBUser.currentUser() != null){
            headers.put(HEADER_ZENNERO_TOKEN_KEY, SBUser.currentUser().getSession_token());
            headers.put(HEADER_ZENNERO_USERNAME_KEY,SBUser.currentUser().getUsername());
        }
        StringRequest req = new StringRequest(type,url,responseListener,this){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Always a POST; the file goes in a multipart body instead of a queued Volley request.
     */
    protected <T> void requestMultipart(String url, Map<String,String> params, File fileUpload, final Class<T> clazz, final ApiServiceDelegate delegate){
        if (url==null)
            throw new IllegalArgumentException("Url cannot be null");
        if (url.contains(" "))
            throw new IllegalArgumentException("Url cannot have space");

        mDelegate = delegate;
        this.mUrl = url;
        this.mMethod = Request.Method.POST;
        this.mParams = params;
        this.mClazz = clazz;
        responseListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                didResponseOK(response);
            }
        };
        final Map<String,String> headers = new HashMap<String,String >();
        headers.put(HEADER_ANDROID_VERSION_KEY, "preview-v5");
        if(SBUser.currentUser() != null) {
            headers.put(HEADER_ZENNERO_TOKEN_KEY, SBUser.currentUser().getSession_token());
            headers.put(HEADER_ZENNERO_USERNAME_KEY,SBUser.currentUser().getUsername());
        }
        // The GsonMultiPartRequest constructor starts the upload itself, so nothing is queued here
        // and the object needs no reference kept.
        new GsonMultiPartRequest<T>(url,clazz,headers,params,fileUpload,responseListener,this);
    }

    /**
     * Does nothing if no call was ever recorded. It always resends through request, so a call
     * first made by requestString or requestMultipart is replayed as a Gson request with the
     * stored method, params and class.
     */
    public void retry()
    {
        if (mUrl!=null)
            request(mMethod, mUrl, mParams, mClazz, mDelegate);
    }

    /**
     * Logs in again with the stored credentials. Only when a non-null user comes back is the
     * session stored and the request retried. If login fails, the delegate gets the login error.
     * If there is no current user, the delegate hears nothing.
     */
    public void didSessionExpired()
    {
        Timber.w("Session Expired, trying to refresh session");
        if(SBUser.currentUser()!=null) {
            // Chooses the re-login path from how the stored user signed in: email and password, or
            // a Facebook access token.
            if (!SBUser.currentUser().isFacebookUser()) {
                // The password is captured so that the same value is stored again with the
                // refreshed user.
                final String pwd = SBUser.currentUser().getPassword();
                SBUser.currentUser().loginWithEmailAndPassword(SBUser.currentUser().getEmail(), pwd
                        , new ApiServiceDelegate<CurrentUser>() {
                    @Override
                    public void success(CurrentUser user) {

                        if (user != null) {
                            SBUser.setCurrentUser(user, pwd);
                            // The new user is stored before retry, so the replayed request picks
                            // up the new session token in its headers.
                            retry();
                            Timber.i("Session updated");
                        }
                        else
                            Timber.i("Failed to refresh session, response success with user == null");
                    }

                    @Override
                    public void error(ZenneroError errorMessage) {
                        Timber.i("Failed to refresh session, error : " + errorMessage);
                        // Forwards the login error to the delegate of the failed request, not to
                        // the re-login delegate.
                        if (ApiService.this.mDelegate != null)
                            ApiService.this.mDelegate.error(errorMessage);
                    }
                });
            }
            else {
                final String fbToken = SBUser.currentUser().getFacebookAccessToken();
                SBUser.currentUser().loginWithFacebook(fbToken, new ApiServiceDelegate<CurrentUser>() {
                    @Override
                    public void success(CurrentUser user) {

                        if (user != null) {
                            SBUser.setCurrentUserWhichIsFacebook(user, fbToken);
                            retry();
                            Timber.i("Session updated");
                        }
                        else
                            Timber.i("Failed to refresh session, response success with user == null");
                    }

                    @Override
                    public void error(ZenneroError errorMessage) {
                        Timber.i("Failed to refresh session, error : " + errorMessage);
                        if (ApiService.this.mDelegate != null)
                            ApiService.this.mDelegate.error(errorMessage);
                    }
                });
            }
        }
    }

    /**
     * With no delegate the response is dropped. The delegate field is raw, so any type is passed
     * through unchecked.
     */
    public <T> void didResponseOK(T response)
    {
        if (mDelegate!=null) {
            mDelegate.success(response);
        }
    }

    /**
     * An expired session is handled here before any delegate sees it, so the delegate learns the
     * outcome through the retried request or the failed login.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error is ignored entirely.
        if (error!=null)
        {
            // handle on error response
            if (error instanceof GsonRequest.SessionExpiredError) {
                // Checked first, so an expired session never reaches the delegate branches below.
                didSessionExpired();
            }
            // handle error message from zennero
            else if ((error instanceof ZenneroError) && (mDelegate!=null) ) {
                mDelegate.error((ZenneroError)error);
            }
            // this is when nobody handles the error message
            else if (mDelegate!=null) {
                // Plain Volley errors are wrapped so every delegate receives a ZenneroError.
                mDelegate.error(new ZenneroError(error));
            }
            // reached only when no delegate is set
            else if (error.getMessage()!=null) {
                String errorStr=error.getMessage();
                try {
                    if (error.networkResponse!=null) {
                        String str= new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        errorStr+="\n" + str;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
