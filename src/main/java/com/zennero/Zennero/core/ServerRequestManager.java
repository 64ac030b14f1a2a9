/*
 * Sends HTTP calls to the app's API, using Volley for GET and form POST and an async-http client
 * for multipart image upload. Each call's JSON reply is read through its "status_code" field and
 * routed to success, invalid-credential or error callbacks on a NetworkOperationListener. Each
 * call is built from a SuccessResponseListener and FailureResponseListener pair, and each listener
 * holds a weak reference back to its request so callbacks can name the request that finished. On
 * an invalid credential, loginProcedure may replay the stored email/password or Facebook token.
 * The static isLoggingIn flag blocks a second login while one is running, and requests blocked
 * that way are parked in waitingRequest. When the login finishes, the parked requests are either
 * reissued or all failed, and the list is cleared.
 */
package com.zennero.Zennero.core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.model.CurrentUserModel;
import com.zennero.Zennero.model.listener.NetworkOperationListener;
import com.zennero.Zennero.model.listener.NetworkOperationProgressListener;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.Zennero.util.ImageFileUtils;
import com.zennero.Zennero.util.InstallManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ServerRequestManager {

    // base URL for HTTP
    public static final String URL_BASE = System.getProperty("zennero.api.host", "https://api.service.example");
    /**
     * Relative path; ServerRequest prepends URL_BASE.
     */
    public static final String URL_USER_LOGIN = "/user/login";
    /**
     * Status code the server sends for a rejected session or credential. Both the success parser
     * and the failure parser check for it and call onCredentialInvalid instead of the generic
     * error path.
     */
    public static final int ERROR_CODE_CREDENTIAL_ERROR = -2;
    /**
     * Produced locally, never by the server. loginProcedure passes it to onOperationFail when a
     * login is already in flight, and the re-login listeners test for it to park their request
     * instead of failing it.
     */
    public static final int ERROR_CODE_ALREADY_LOGGING_IN = -32768;

    /**
     * Produced locally for transport-level failures: any 5xx reply, a Volley error with no
     * response, or a failed upload with no body. It is negative, so it can never pass the
     * "statusCode > 0" success test.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = -16384;

    /**
     * Prefix for the Volley queue tags built by requestTagGenerateor.
     */
    public static final String REQUEST_TAG = "ZenneroApplication";

    /**
     * The token and username headers are only added when a call asks for credentials. The version
     * header is always sent.
     */
    public static final String HEADER_ZENNERO_TOKEN_KEY = "X-Zennero-token";
    public static final String HEADER_ZENNERO_USERNAME_KEY = "X-Zennero-username";
    public static final String HEADER_ANDROID_VERSION_KEY = "X-Zennero-android-version";

    /**
     * Set true by loginProcedure just before it sends a login, and reset to false only by the
     * success or error handler inside login. While it is true, any other loginProcedure call fails
     * at once with ERROR_CODE_ALREADY_LOGGING_IN.
     */
    private static boolean isLoggingIn = false;

    /**
     * Requests whose re-login attempt hit a login already in progress. login's handlers drain this
     * list: success reissues each entry and failure fails each entry, and both then clear it.
     */
    final static List<PendingServerRequest> waitingRequest = new ArrayList<>();

    /**
     * Form keys for the login POST. login's success handler checks the same keys to decide which
     * rememberUser overload to call.
     */
    private static final String emailKey = "email";
    private static final String passwordKey = "password";
    private static final String facebookAccessTokenKey = "facebook_access_token";

    /**
     * Handles 2xx bodies and splits them three ways: a positive status_code is success, -2 is an
     * invalid credential, and anything else, including bad JSON, is an error.
     */
    abstract static class SuccessResponseListener implements Response.Listener<String> {

        /**
         * Assigned by ServerRequest.config. Listeners built in postWithFile never go through
         * config, so there it stays null and the callbacks report a null request.
         */
        WeakReference<ServerRequest> request;

        public void onResponse(String response) {

            JsonParser parser = new JsonParser();
            try {
                // A null response, or valid JSON whose root is not an object, skips this block and
                // reaches the generic error call at the end.
                if(response != null) {
                    JsonElement rootNode = parser.parse(response);
                    if(rootNode.isJsonObject()) {
                        final JsonElement statusCodeNode = rootNode.getAsJsonObject().get("status_code");
                        if((statusCodeNode != null) && statusCodeNode.isJsonPrimitive()) {
                            final int statusCode = statusCodeNode.getAsInt();
                            // Any positive code counts as success. For example, status_code 1
                            // reaches onValidResponse, -2 reaches onCredentialInvalid, and 0 or -5
                            // reaches onErrorStatusCode with the whole root node.
                            if(statusCode > 0) {
                                // FIXME: we should introduction a more mature JSON parser here...
                                onValidResponse(rootNode);
                            }
                            else if(statusCode == ERROR_CODE_CREDENTIAL_ERROR) {
                                // cases of invalid credential.
                                onCredentialInvalid();
                            }
                            else {
                                // other error code on JSON level
                                onErrorStatusCode(statusCode, rootNode);
                            }
                        }
                        else {
                            // status code node does not exist or not primitive
                            onErrorStatusCode(0, rootNode);
                        }
                        // Return here so that a JSON object reply is never also reported by the
                        // fallback error call below.
                        return;
                    }
                }
                // Reached when the response is null or the root is an array or a primitive; e.g.
                // "[1,2]" ends up here with status 0 and no data.
                onErrorStatusCode(0, null);
            }
            catch(final JsonSyntaxException ex) {
                Slog.i(ServerRequestManager.class, "root node parsing error");
                Slog.exception(ex);
                onErrorStatusCode(0, null);
            }
        }

        /**
         * Only logs by default. Every subclass in this class overrides it to forward to
         * FailureResponseListener.onErrorStatusCodeWithJson, so JSON-level errors inside a 2xx
         * reply reach the caller through the same path as HTTP errors.
         */
        public void onErrorStatusCode(int statusCode, JsonElement data) {
            // override me
            Slog.w(ServerRequestManager.class, "on catching response error, status code ", statusCode);
        }

        public abstract void onCredentialInvalid();

        public abstract void onValidResponse(JsonElement data);
    }

    /**
     * Handles Volley errors, plus the errors forwarded from a SuccessResponseListener. Every case
     * ends in onCredentialInvalid or in the three-argument onErrorStatusCode.
     */
    abstract static class FailureResponseListener implements Response.ErrorListener {
        WeakReference<ServerRequest> request;

        public abstract void onCredentialInvalid();

        // check for JsonObject has message and error
        public void onErrorStatusCodeWithJson(int statusCode, JsonElement data) {

            // Data is null when the body failed to parse or had no usable root, so a fixed
            // "Unknown error" name is sent instead.
            if(data == null) {
                Slog.e(getClass(), "JsonElement data :: null");
                onErrorStatusCode(statusCode, "Unknown error", null);
                return;
            }


            // Reads the "message" and "error" fields when they are primitives and passes null for
            // any that are missing. The error name goes second and the message third; e.g.
            // {"error":"E","message":"M"} gives onErrorStatusCode(code,"E","M").
            if(data.isJsonObject()) {
                JsonObject object = data.getAsJsonObject();
                final JsonElement messageNode = object.get("message");
                final JsonElement errorNode = object.get("error");

                String message = null;
                String error = null;
                if((messageNode != null) && messageNode.isJsonPrimitive()) {
                    message = messageNode.getAsString();
                }
                if((errorNode != null) && errorNode.isJsonPrimitive()) {
                    error = errorNode.getAsString();
                }

                onErrorStatusCode(statusCode, error, message);
            }
            else {
                // For a non-object root such as an array, the JSON text itself is passed as the
                // error name.
                onErrorStatusCode(statusCode, data.toString(), null);
            }
        }

        /**
         * Only logs by default. Each request method overrides it to tell the caller's listener and
         * then drop the weak request reference.
         */
        public void onErrorStatusCode(int statusCode, String errorName, String errorMessage) {
            // logs only, to be overridden
            Slog.w(ServerRequestManager.class, "on catching response error, status code ", statusCode, errorName, errorMessage);
        }

        /**
         * Three cases: an HTTP reply with a body, an error with no reply (timeout or no connection
         * once Volley's retries are used up), and a null error.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

            Slog.i(ServerRequestManager.class, "on receive volley error");

            if((error != null) && (error.networkResponse != null)) {
                // The body is decoded with the platform default charset, unlike
                // parseNetworkResponse, which always uses UTF-8.
                final String responseText = new String(error.networkResponse.data);
                Slog.e(ServerRequestManager.class, responseText);
                final JsonParser parser = new JsonParser();

                // Any 5xx is reported as a network timeout whatever its body says; e.g. a 503 that
                // carries a JSON status_code is still reported as ERROR_CODE_NETWORK_ERROR.
                if (error.networkResponse.statusCode >= 500) {
                    Slog.e(ServerRequestManager.class, "Network response status code is ", error.networkResponse.statusCode);
                    onErrorStatusCode(ERROR_CODE_NETWORK_ERROR, "Network timeout", "Network timeout, please try again");
                } else {
                    try {
                        // A 4xx body is parsed with the same status_code rules as a success body.
                        final JsonElement rootNode = parser.parse(responseText);
                        if (rootNode.isJsonObject()) {
                            final JsonObject rootObject = rootNode.getAsJsonObject();
                            final JsonElement statusCodeNode = rootObject.get("status_code");

                            if ((statusCodeNode != null) && statusCodeNode.isJsonPrimitive()) {

                                final int statusCode = statusCodeNode.getAsInt();

                                // A positive code is only logged here, and the return below then
                                // ends handling without calling any listener.
                                if (statusCode > 0) {
                                    Slog.e(ServerRequestManager.class, "status code = 1 in error response....!!!");

                                } else {
                                    // invalid credential must be captured by the failure handler
                                    // please refer to api doc
                                    if (statusCode == ERROR_CODE_CREDENTIAL_ERROR) {
                                        // An invalid credential can come back as an HTTP error, so
                                        // it is checked here as well as in
                                        // SuccessResponseListener.
                                        onCredentialInvalid();
                                    } else {

                                        final JsonElement messageNode = rootObject.get("message");
                                        final JsonElement errorNode = rootObject.get("error");

                                        String message = null;
                                        String errorName = null;
                                        if ((messageNode != null) && messageNode.isJsonPrimitive()) {
                                            message = messageNode.getAsString();
                                        }
                                        if ((errorNode != null) && errorNode.isJsonPrimitive()) {
                                            errorName = errorNode.getAsString();
                                        }

                                        // Same field extraction as onErrorStatusCodeWithJson, done
                                        // inline on the root object.
                                        onErrorStatusCode(statusCode, errorName, message);
                                    }
                                }
                            }
                            else {
                                // An object with no primitive status_code is reported as code 0
                                // with no names.
                                onErrorStatusCode(0, (String) null, null);
                            }
                            // Every JSON-object body returns here, so only non-object or
                            // unparsable bodies reach the raw-text fallback below.
                            return;
                        }
                    } catch (final JsonSyntaxException ex) {
                        Slog.i(ServerRequestManager.class, "root node parsing error");
                        Slog.exception(ex);
                    }
                    // The raw body becomes the error name; e.g. an HTML error page is passed on as
                    // text with code 0.
                    onErrorStatusCode(0, responseText, null);
                }
            }
            else if (error != null) {
                Slog.e(ServerRequestManager.class, "network response is null");
                Slog.i(ServerRequestManager.class, "error message from Volley : " + error.getMessage());
                onErrorStatusCode(ERROR_CODE_NETWORK_ERROR, error.getLocalizedMessage(), null);
            }
            else {
                Slog.e(ServerRequestManager.class, "network VolleyError is null!");
                onErrorStatusCode(ERROR_CODE_NETWORK_ERROR, "Unknown error", "Unknown error");
            }

        }
    }

    /**
     * Plain concatenation: "/user/login" becomes URL_BASE followed by "/user/login". The
     * ServerRequest constructors and postWithFile both call it, so callers always pass relative
     * paths.
     */
    public static String abs_url(String uri) {
        return (URL_BASE + uri);
    }

    /**
     * Tag is the prefix plus the request's toString, or just the prefix for a null request.
     */
    public static String requestTagGenerateor(Request request) {
        if(request != null) {
            return REQUEST_TAG + "_" + request.toString();
        }
        else {
            return REQUEST_TAG;
        }
    }

    /**
     * Builds a new map on each call and never returns null. The credential pair is added only when
     * it is requested and a current user exists. A missing user is only logged, and the request
     * then goes out without the token.
     */
    public static Map<String, String> getDefaultHeaders(boolean attachedCredential) {

        Map<String, String> headers = new HashMap<>();

        headers.put(HEADER_ANDROID_VERSION_KEY, Integer.toString(InstallManager.getVersionCode()));
        // TODO: should we also attach more information, like device model?

        CurrentUser currentUser = ((BaseApplication) BaseApplication.getInstance()).getUserManager().getCurrentUser();

        if ((attachedCredential)&&(currentUser != null)) {
            // Read at call time, so a session token updated by a successful login is used by any
            // later request.
            headers.put(HEADER_ZENNERO_TOKEN_KEY, currentUser.getSessionToken());
            headers.put(HEADER_ZENNERO_USERNAME_KEY, currentUser.getUsername());
        }
        else if(attachedCredential) {
            Slog.i(ServerRequestManager.class, "User obj is null in getting headers");
        }

        return headers;
    }

    /**
     * Returns the sent login request, or null. When null, an already-running login has been
     * reported as ERROR_CODE_ALREADY_LOGGING_IN, a missing user manager has been reported to no
     * one, and missing or unknown stored credentials have been reported as -1 "Unknown login".
     */
    public static ServerRequest loginProcedure(NetworkOperationListener listener) {
        ServerRequest req = null;
        // Returns before the "Unknown login" check below, so the listener hears only the
        // already-logging-in code.
        if(isLoggingIn) {
            // prevent double login
            if(listener != null) {
                listener.onOperationFail(null, ERROR_CODE_ALREADY_LOGGING_IN, null, null);
            }
            return null;
        }

        final CurrentUserModel userManager = ((BaseApplication) BaseApplication.getInstance()).getUserManager();
        // Returns null without calling the listener.
        if(userManager == null) {
            return null;
        }

        // current user's available
        if(userManager.hasLoggedInBefore()) {
            HashMap<String,String> loginMap = userManager.getLoginParamsFromSharedPref();
            if(loginMap != null) {
                // The stored loginType decides which saved credential is replayed: "email" needs
                // both email and password, and "facebook" needs the access token.
                if(loginMap.get("loginType").equals("email")){
                    String id = loginMap.get("email");
                    String pwd = loginMap.get("password");

                    if((id != null) && (pwd != null)) {
                        // The flag is set before the request is sent, so any re-login started
                        // while this one is in flight gets parked in waitingRequest.
                        isLoggingIn = true;
                        // enter login procedure
                        req = loginWithEmailPwd(id, pwd, listener);
                    }
                } else if(loginMap.get("loginType").equals("facebook")){
                    String accessToken = loginMap.get("facebook_access_token");

                    if(accessToken != null) {
                        isLoggingIn = true;
                        req = loginWithFacebook(accessToken, listener);
                    }
                }

            }
        }

        // Covers every path above that sent nothing: no earlier login, no stored map, an unknown
        // loginType or a missing field.
        if((req == null) && (listener != null)) {
            // missing credential
            listener.onOperationFail(null, -1, "Unknown login", "Unknown login");
        }

        return req;
    }

    /**
     * The only form field is the Facebook access token; login adds the version field.
     */
    public static ServerRequest loginWithFacebook(String accessToken, NetworkOperationListener listener) {
        final StringParams params = new StringParams();
        params.put(facebookAccessTokenKey, accessToken);

        Slog.i(ServerRequestManager.class, "New LOGIN request with facebook");
        return login(params, listener);
    }

    /**
     * The log records the email, not the password.
     */
    public static ServerRequest loginWithEmailPwd(String id, String pwd, NetworkOperationListener listener) {

        final StringParams params = new StringParams();
        params.put(emailKey, id);
        params.put(passwordKey, pwd);

        Slog.i(ServerRequestManager.class, "New LOGIN request", id);
        return login(params, listener);
    }

    /**
     * Sends the POST to URL_USER_LOGIN without credential headers. The error handler resets
     * isLoggingIn and fails every parked request. The success handler stores the user, resets the
     * flag and reissues the parked requests. Either way waitingRequest ends up empty.
     */
    public static ServerRequest login(final StringParams params,final NetworkOperationListener listener) {

        final FailureResponseListener failureResponseListener = new FailureResponseListener() {
            @Override
            public void onCredentialInvalid() {
                // Sent through onErrorStatusCode so that a rejected login gets the same flag reset
                // and queue cleanup as any other failure.
                onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
            }

            @Override
            public void onErrorStatusCode(int statusCode, String errorName, String message) {

                super.onErrorStatusCode(statusCode, errorName, message);

                // Reset before any callback runs, so a listener can start a new login from inside
                // onOperationFail.
                isLoggingIn = false;

                if(listener != null) {
                    listener.onOperationFail(this.request.get(), statusCode, errorName, message);
                }

                // also fail and remove pending requests

                for (PendingServerRequest pRequest : waitingRequest) {
                    if (pRequest.getListener() != null) {
                        // A parked entry may hold no weak reference, as upload entries do, and a
                        // null request is passed in that case.
                        pRequest.getListener().onOperationFail((pRequest.getRequest() != null) ? pRequest.getRequest().get() : null, statusCode, errorName, message);
                    }
                }

                waitingRequest.clear();

                // Drops the weak reference once this request's outcome has been delivered.
                this.request = null;
            }
        };

        // JSON-level errors and invalid credentials are handed to failureResponseListener so the
        // login cleanup logic lives in one place.
        final SuccessResponseListener successResponseListener = new SuccessResponseListener() {

            @Override
            public void onErrorStatusCode(int statusCode, JsonElement data) {
                super.onErrorStatusCode(statusCode, data);
                failureResponseListener.onErrorStatusCodeWithJson(statusCode, data);
            }

            @Override
            public void onCredentialInvalid() {
                failureResponseListener.onCredentialInvalid();
            }

            @Override
            public void onValidResponse(JsonElement data) {

                final CurrentUserModel userManager = ((BaseApplication) BaseApplication.getInstance()).getUserManager();

                if(userManager != null) {
                    // If the reply cannot be turned into a user, this is only logged; the caller
                    // still gets onOperationSuccess and the parked requests are still reissued.
                    CurrentUser currentUser = CurrentUser.newCurrentUser(data);

                    if(currentUser != null) {
                        // This is the live map of the params sent, which also holds the "version"
                        // field. Which keys it holds selects the rememberUser overload: a Facebook
                        // token, then email plus password, else the user alone.
                        final HashMap<String,String> paramMap = params.map();

                        if(paramMap.containsKey("facebook_access_token")){
                            final String fbToken = paramMap.get(facebookAccessTokenKey);
                            userManager.rememberUser(currentUser, fbToken);
                        } else if (paramMap.containsKey(emailKey) && paramMap.containsKey(passwordKey)) {
                            final String id = paramMap.get(emailKey);
                            final String pwd = paramMap.get(passwordKey);

                            // remember this user as current user
                            userManager.rememberUser(currentUser, id, pwd);
                        } else {
                            userManager.rememberUser(currentUser);
                        }
                    }
                    else {
                        Slog.w(ServerRequestManager.class, "current user object is null!");
                    }
                }
                else {
                    Slog.e(ServerRequestManager.class, "user manager does not exist?!");
                }

                // callbacks
                if(listener != null) {
                    // Runs while isLoggingIn is still true, so a loginProcedure call made from
                    // this callback is refused as already logging in.
                    listener.onOperationSuccess(this.request.get(), data);
                }

                // outside pending request processing
                isLoggingIn = false;

                ServerRequest newRequest;

                // Each parked request is resent with reLoginIfFail false, so a second credential
                // failure cannot start another login. GET and POST callers get
                // onCredentialUpdated(old,new) to swap their handle. The upload is resent without
                // that call, and GET_WITH_FILE has no case here, so such entries are dropped by
                // the clear below.
                for(final PendingServerRequest pRequest: waitingRequest) {

                    switch(pRequest.getMethod()) {
                        case GET:
                            newRequest = getMethod(pRequest.getUrl(), pRequest.getListener(), false, pRequest.isAttachedCredential());

                            if(pRequest.getListener() != null) {
                                // The old request comes from a weak reference, so it can be null
                                // if it has been collected.
                                pRequest.getListener().onCredentialUpdated(pRequest.getRequest().get(), newRequest);
                            }

                            break;
                        case POST:
                            newRequest = postMethod(pRequest.getUrl(), pRequest.getParams(), pRequest.getListener(), false, pRequest.isAttachedCredential());

                            if(pRequest.getListener() != null) {
                                pRequest.getListener().onCredentialUpdated(pRequest.getRequest().get(), newRequest);
                            }

                            break;
                        case POST_WITH_FILE:
                            postWithFile(pRequest.getContext(), pRequest.getUrl(), pRequest.getImageUri(), pRequest.getParams(), pRequest.getListener(), pRequest.getProgressListener(),false, pRequest.isAttachedCredential());

                            break;

                    }
                }

                waitingRequest.clear();

                // now we should clear up inside slots
                this.request = null;
            }
        };

        // Adds the field to the caller's StringParams itself, so it is also in the map that
        // onValidResponse inspects.
        params.put("version", "android-" + InstallManager.getVersionCode());
        // attachCredential is false, so the login carries no session headers.
        ServerRequest request = new ServerRequest(Request.Method.POST, ServerRequestManager.URL_USER_LOGIN, params, successResponseListener, failureResponseListener, false);
        ((BaseApplication) BaseApplication.getInstance()).addToRequestQueue(request, requestTagGenerateor(request));
        // The request is already queued when it is returned; the return value lets callers cancel
        // it or match it in callbacks.
        return request;
    }

    /**
     * Sends a GET to a relative uri. reLoginIfFail decides whether an invalid credential triggers
     * loginProcedure and a retry, or is passed straight to the caller.
     */
    public static ServerRequest getMethod(final String uri, final NetworkOperationListener listener, boolean reLoginIfFail, boolean attachCredential) {

        final FailureResponseListener failureResponseListener = new FailureResponseListener() {
            @Override
            public void onCredentialInvalid() {

                // Inside the nested listener, "request" is this failure listener's weak reference;
                // assigning it null only drops that reference.
                if(reLoginIfFail) {
                    // send re-try login request
                    loginProcedure(new NetworkOperationListener() {
                        @Override
                        public void onOperationSuccess(ServerRequest loginRequest, JsonElement jsonData) {
                            // The retry passes reLoginIfFail false, so a second credential failure
                            // is reported instead of looping into another login.
                            final ServerRequest newRequest = getMethod(uri, listener, false, attachCredential);

                            if(listener != null) {
                                listener.onCredentialUpdated(request.get(), newRequest);
                            }

                            request = null;
                        }

                        @Override
                        public void onOperationFail(ServerRequest loginRequest, int errorCode, String errorName, String errorMessage) {

                            // Another login is running, so the call is parked with its uri,
                            // listener and old request; login's handlers later reissue it or fail
                            // it.
                            if(errorCode == ERROR_CODE_ALREADY_LOGGING_IN) {
                                // login was on-going, delay the GET request
                                final PendingServerRequest pRequest = new PendingServerRequest(PendingServerRequest.RequestMethod.GET, uri, null, listener, request, attachCredential);
                                waitingRequest.add(pRequest);
                            }
                            else {
                                // cancel me

                                onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
                                // Any other login failure, including the -1 "Unknown login" case,
                                // reports a credential error to the caller and then logs the user
                                // out.
                                final CurrentUserModel userManager = ((BaseApplication) BaseApplication.getInstance()).getUserManager();
                                userManager.logout();
                            }

                            request = null;
                        }

                        @Override
                        public void onCredentialUpdated(ServerRequest oldRequest, ServerRequest newRequest) {

                            request = null;
                        }
                    });
                }
                else {
                    // cancel me
                    onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
                    // No re-login allowed: the caller gets a credential error with the fixed
                    // texts.
                    this.request = null;
                }
            }

            // Reports through the caller's listener with the request taken from the weak
            // reference, then drops the reference.
            @Override
            public void onErrorStatusCode(int statusCode, String errorName, String message) {
                super.onErrorStatusCode(statusCode, errorName, message);

                if(listener != null) {
                    listener.onOperationFail(this.request.get(), statusCode, errorName, message);
                }
                this.request = null;
            }
        };

        final SuccessResponseListener successResponseListener = new SuccessResponseListener() {

            @Override
            public void onErrorStatusCode(int statusCode, JsonElement data) {
                super.onErrorStatusCode(statusCode, data);
                failureResponseListener.onErrorStatusCodeWithJson(statusCode, data);
            }

            @Override
            public void onCredentialInvalid() {
                failureResponseListener.onCredentialInvalid();
            }

            @Override
            public void onValidResponse(JsonElement data) {
                if(listener != null) {
                    listener.onOperationSuccess(this.request.get(), data);
                }
                this.request = null;
            }
        };

        // This constructor sets no params, so getParams falls back to Volley's default and no form
        // body is built.
        final ServerRequest request = new ServerRequest(Request.Method.GET, uri, successResponseListener, failureResponseListener, attachCredential);

        Slog.i(ServerRequestManager.class, "New GET request", uri);
        ((BaseApplication) BaseApplication.getInstance()).addToRequestQueue(request, requestTagGenerateor(request));
        return request;
    }

    /**
     * Same flow as getMethod, except params are kept so that a retry or a parked replay sends the
     * same form fields.
     */
    public static ServerRequest postMethod(final String uri, final StringParams params, final NetworkOperationListener listener, boolean reLoginIfFail, boolean attachCredential) {

        final FailureResponseListener failureResponseListener = new FailureResponseListener() {
            @Override
            public void onCredentialInvalid() {
                if(reLoginIfFail) {
                    // send re-try login request
                    loginProcedure(new NetworkOperationListener() {
                        @Override
                        public void onOperationSuccess(ServerRequest loginRequest, JsonElement jsonData) {
                            final ServerRequest newRequest = postMethod(uri, params, listener, false, attachCredential);

                            if(listener != null) {
                                listener.onCredentialUpdated(request.get(), newRequest);
                            }

                            request = null;
                        }

                        @Override
                        public void onOperationFail(ServerRequest loginRequest, int errorCode, String errorName, String errorMessage) {

                            if(errorCode == ERROR_CODE_ALREADY_LOGGING_IN) {
                                // login was on-going, delay the POST request
                                final PendingServerRequest pRequest = new PendingServerRequest(PendingServerRequest.RequestMethod.POST, uri, params, listener, request, attachCredential);
                                waitingRequest.add(pRequest);
                            }
                            else {
                                // cancel me

                                onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
                                final CurrentUserModel userManager = ((BaseApplication) BaseApplication.getInstance()).getUserManager();
                                userManager.logout();
                            }

                            request = null;
                        }

                        @Override
                        public void onCredentialUpdated(ServerRequest oldRequest, ServerRequest newRequest) {

                            request = null;
                        }
                    });
                }
                else {
                    // cancel me
                    onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
                    // No re-login allowed: the caller gets a credential error.
                    this.request = null;
                }

            }

            @Override
            public void onErrorStatusCode(int statusCode, String errorName, String message) {
                super.onErrorStatusCode(statusCode, errorName, message);

                if(listener != null) {
                    listener.onOperationFail(this.request.get(), statusCode, errorName, message);
                }

                this.request = null;
            }
        };


        final SuccessResponseListener successResponseListener = new SuccessResponseListener() {

            @Override
            public void onErrorStatusCode(int statusCode, JsonElement data) {
                super.onErrorStatusCode(statusCode, data);
                failureResponseListener.onErrorStatusCodeWithJson(statusCode, data);
            }

            @Override
            public void onCredentialInvalid() {
                failureResponseListener.onCredentialInvalid();
            }

            @Override
            public void onValidResponse(JsonElement data) {
                if(listener != null) {
                    listener.onOperationSuccess(this.request.get(), data);
                }
                this.request = null;
            }
        };

        // URL, form, listeners and credential flag are fixed here; config in the constructor binds
        // both listeners to this request.
        final ServerRequest request = new ServerRequest(Request.Method.POST, uri, params, successResponseListener, failureResponseListener, attachCredential);
        Slog.i(ServerRequestManager.class, "New POST request", uri, params.map().toString());
        ((BaseApplication) BaseApplication.getInstance()).addToRequestQueue(request, requestTagGenerateor(request));

        return request;
    }

    /**
     * Overload with no progress callback.
     */
    public static void postWithFile(final Context context, final String uri, final Uri imageUri, final StringParams params, final NetworkOperationListener listener, boolean reLoginIfFail, boolean attachCredential) {
        postWithFile(context, uri, imageUri, params, listener, null, reLoginIfFail, attachCredential);
    }

    /**
     * Sends a multipart upload through AsyncHttpClient instead of Volley, so no ServerRequest
     * exists. The listeners' request references stay null, every callback reports a null request,
     * and nothing is returned for callers to cancel.
     */
    public static void postWithFile(final Context context, final String uri, final Uri imageUri, final StringParams params, final NetworkOperationListener listener, final NetworkOperationProgressListener progressListener, boolean reLoginIfFail, boolean attachCredential) {

        final RequestParams requestParams = new RequestParams();

        try {
            // The file part is named "fileUpload" and its path is resolved from the Uri. Any
            // failure is only logged, and the upload goes on without the file part.
            requestParams.put("fileUpload", new File(ImageFileUtils.getPath(context, imageUri)));
        }
        catch(final FileNotFoundException e) {
            Slog.exception(e);
        }
        catch(final Exception e) {
            Slog.exception(e);
        }

        // Copies every form field into the multipart body next to the file.
        Map<String,String> params2 = params.map();
        Iterator it = params2.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,String> pair = (Map.Entry)it.next();
            requestParams.put(pair.getKey(), pair.getValue());
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // Copies the default headers onto the client, removing each entry from the local map as it
        // is copied.
        Map<String,String> headers = getDefaultHeaders(attachCredential);
        Iterator it2 = headers.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry<String,String> pair = (Map.Entry)it2.next();
            client.addHeader(pair.getKey(), pair.getValue());
            it2.remove();
        }

        headers.put("Content-Type", "multipart/form-data");

        // Timeout in milliseconds. No retry policy like the Volley path's is set.
        client.setTimeout(30000);

        final FailureResponseListener failureResponseListener = new FailureResponseListener() {
            @Override
            public void onCredentialInvalid() {

                if(reLoginIfFail) {
                    // send re-try login request
                    loginProcedure(new NetworkOperationListener() {
                        @Override
                        public void onOperationSuccess(ServerRequest loginRequest, JsonElement jsonData) {
                            postWithFile(context, uri, imageUri, params, listener, progressListener, false, attachCredential);

                            if(listener != null) {
                                // The upload has no request object, so the caller is told of the
                                // retry with nulls for both the old and the new request.
                                listener.onCredentialUpdated(null, null);
                            }

                            request = null;
                        }

                        @Override
                        public void onOperationFail(ServerRequest loginRequest, int errorCode, String errorName, String errorMessage) {

                            if(errorCode == ERROR_CODE_ALREADY_LOGGING_IN) {
                                // login was on-going, delay the file upload request
                                final PendingServerRequest pRequest = new PendingServerRequest(context, PendingServerRequest.RequestMethod.POST_WITH_FILE, uri, imageUri, params, listener, progressListener, request, attachCredential);
                                waitingRequest.add(pRequest);
                            }
                            else {
                                // cancel me

                                onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
                                final CurrentUserModel userManager = ((BaseApplication) BaseApplication.getInstance()).getUserManager();
                                userManager.logout();
                            }

                            request = null;
                        }

                        @Override
                        public void onCredentialUpdated(ServerRequest oldRequest, ServerRequest newRequest) {

                            request = null;
                        }
                    });
                }
                else {
                    // cancel me
                    onErrorStatusCode(ERROR_CODE_CREDENTIAL_ERROR, "Credential checking failed", "Need to login again");
                    this.request = null;
                }
            }

            @Override
            public void onErrorStatusCode(int statusCode, String errorName, String message) {
                super.onErrorStatusCode(statusCode, errorName, message);

                if(listener != null) {
                    // Always null, since uploads have no ServerRequest.
                    listener.onOperationFail(null, statusCode, errorName, message);
                }
                this.request = null;
            }
        };

        final SuccessResponseListener successResponseListener = new SuccessResponseListener() {


            @Override
            public void onErrorStatusCode(int statusCode, JsonElement data) {
                super.onErrorStatusCode(statusCode, data);
                failureResponseListener.onErrorStatusCodeWithJson(statusCode, data);
            }

            @Override
            public void onCredentialInvalid() {
                failureResponseListener.onCredentialInvalid();
            }

            @Override
            public void onValidResponse(JsonElement data) {
                if(listener != null) {
                    listener.onOperationSuccess(null, data);
                }
                this.request = null;
            }
        };

        Slog.i(ServerRequestManager.class, "New POST image request", uri, imageUri, params.map().toString());
        // Bridges async-http callbacks into the same listener pair used on the Volley path, so
        // status_code handling matches.
        client.post(context, abs_url(uri), requestParams, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Slog.i(ServerRequestManager.class, "done posting with file ", new String(responseBody));
                // A successful HTTP reply goes through SuccessResponseListener.onResponse, so a
                // 2xx body with a non-positive status_code is still reported as an error.
                successResponseListener.onResponse(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Only status_code -2 gets special handling. Anything else goes to
                // onErrorStatusCodeWithJson with code 0, and unlike the Volley path, 5xx is not
                // mapped to a network error; e.g. {"status_code":-7,"error":"X"} gives
                // onErrorStatusCode(0,"X",null).
                if (responseBody != null) {
                    Slog.w(ServerRequestManager.class, "fail posting with file", statusCode, new String(responseBody));
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = null;

                    try {
                        jsonElement = parser.parse(new String(responseBody));
                    } catch (JsonSyntaxException ex) {
                        Slog.exception(ex);
                    }

                    if ((jsonElement != null) && jsonElement.isJsonObject()) {
                        final JsonElement statusCodeNode = jsonElement.getAsJsonObject().get("status_code");
                        if ((statusCodeNode != null) && statusCodeNode.isJsonPrimitive() && (statusCodeNode.getAsInt() == ERROR_CODE_CREDENTIAL_ERROR)) {
                            failureResponseListener.onCredentialInvalid();
                            return;
                        }
                    }

                    // jsonElement is null after a parse failure, which yields "Unknown error".
                    failureResponseListener.onErrorStatusCodeWithJson(0, jsonElement);
                } else {
                    Slog.w(ServerRequestManager.class, "fail posting with file and no response body", statusCode);
                    // No body means nothing to parse, so it is treated as a transport failure.
                    failureResponseListener.onErrorStatusCode(ERROR_CODE_NETWORK_ERROR, "Unknown error", "Unknown error");
                }
            }


            @Override
            public void onProgress(int bytesWritten, int totalSize) {

                // Logs a percentage; e.g. 512 of 2048 bytes gives 25%, and an unknown or zero
                // total shows -1.
                Slog.i(ServerRequestManager.class, String.format("Progress %d from %d (%2.0f%%)", bytesWritten, totalSize, (totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100 : -1));
                if (progressListener != null) {
                    progressListener.onProgress(bytesWritten, totalSize);
                }
            }
        });
    }

    /**
     * Thin wrapper over a HashMap. map() returns the live map, not a copy, so later put calls such
     * as login's version field show up through every earlier map() result.
     */
    public static class StringParams {

        private HashMap<String, String> params = new HashMap<>();

        public void put(String key, String value) {
            params.put(key,value);
        }

        public HashMap<String,String> map() {
            return params;
        }
    }

    /**
     * Snapshot of a call refused during an ongoing login, replayed or failed by login's handlers.
     * The first constructor leaves context, image Uri and progress listener null; the second is
     * used only for uploads.
     */
    public static class PendingServerRequest {

        public enum RequestMethod {
            /**
             * login's replay switch handles GET, POST and POST_WITH_FILE only.
             */
            GET,POST,GET_WITH_FILE,POST_WITH_FILE;
        }

        private RequestMethod method;
        private String url;
        private StringParams params;
        private NetworkOperationListener listener;
        /**
         * Weak, so a parked entry does not keep the old request alive; it is handed back as the
         * old request in onCredentialUpdated.
         */
        private WeakReference<ServerRequest> request;
        private boolean attachedCredential;

        private NetworkOperationProgressListener progressListener;
        private Context context;
        private Uri imageUri;

        public PendingServerRequest(RequestMethod m, String url, StringParams p, NetworkOperationListener listener, WeakReference<ServerRequest> req, boolean attachedCredential) {
            method = m;
            this.url = url;
            params = p;
            this.listener = listener;
            request = req;
            this.attachedCredential = attachedCredential;
        }

        public PendingServerRequest(Context context, RequestMethod m, String url, Uri uri,
                                    StringParams p, NetworkOperationListener listener,
                                    NetworkOperationProgressListener progressListener,
                                    WeakReference<ServerRequest> req, boolean attachedCredential) {
            method = m;
            this.url = url;
            params = p;
            this.listener = listener;
            request = req;
            this.attachedCredential = attachedCredential;

            this.progressListener = progressListener;
            this.context = context;
            imageUri = uri;
        }

        public String getUrl() { return url; }
        public StringParams getParams() { return params; }
        public NetworkOperationListener getListener() { return listener; }
        public WeakReference<ServerRequest> getRequest() { return request; }
        public boolean isAttachedCredential() { return attachedCredential; }
        public RequestMethod getMethod() { return method; }

        // for image uploading
        public Context getContext() { return context; }
        public Uri getImageUri() { return imageUri; }
        public NetworkOperationProgressListener getProgressListener() { return progressListener; }
    }

    /**
     * Volley string request bound to an absolute URL, optional form params, the default headers
     * and a retry policy. Its constructors wire both listeners to it.
     */
    public static class ServerRequest extends StringRequest {

        StringParams params;
        boolean attachedCredential;
        /**
         * Passed to DefaultRetryPolicy as the maximum number of retries after the first attempt.
         */
        public static final int MAX_RETRIES = 5;

        public ServerRequest(int method, String url,
                             SuccessResponseListener listener, FailureResponseListener errorListener, boolean attachCredential) {
            // abs_url is applied here, so callers always pass paths relative to URL_BASE.
            super(method, abs_url(url), listener, errorListener);
            attachedCredential = attachCredential;
            config(listener, errorListener);
        }


        public ServerRequest(int method, String url, StringParams params,
                             SuccessResponseListener listener, FailureResponseListener errorListener, boolean attachCredential) {
            super(method, abs_url(url), listener, errorListener);

            attachedCredential = attachCredential;
            this.params = params;

            config(listener, errorListener);
        }

        /**
         * Starts with a 30000 ms timeout, allows up to MAX_RETRIES retries and uses Volley's
         * default backoff multiplier of 1, which doubles the timeout on each retry (30 s, 60 s,
         * 120 s, and so on).
         */
        private void config(SuccessResponseListener listener, FailureResponseListener errorListener) {
            setRetryPolicy(
                    new DefaultRetryPolicy(
                            30000,
                            MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Both listeners point back to this request through weak references, so a listener
            // never keeps a finished request alive. This runs inside the constructor, before the
            // request can be queued.
            listener.request = new WeakReference<ServerRequest>(this);
            errorListener.request = new WeakReference<ServerRequest>(this);
        }


        @Override
        protected Map<String,String> getParams() throws AuthFailureError {
            // A null params field falls back to Volley's default, which for GET requests built
            // without params means no form body.
            return (params != null)? params.map(): super.getParams();
        }

        public Map<String,String> getHeaders() throws AuthFailureError {
            // Built again each time Volley asks, so the token and username reflect the current
            // user at send time.
            Map<String,String> headers = getDefaultHeaders(attachedCredential);
            if(headers == null) {
                headers = super.getHeaders();
            }
            return headers;
        }



        /**
         * Always decodes as UTF-8, whatever charset the reply declares, and keeps Volley's cache
         * headers. An UnsupportedEncodingException becomes a ParseError that reaches the failure
         * listener.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            Response<String> retResponse;
            try {
                String jsonString = new String(response.data,
                        "UTF-8");
                retResponse = Response.success(jsonString,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                retResponse = Response.error(new ParseError(
                        e));
            }
            return retResponse;
        }
    }

}
