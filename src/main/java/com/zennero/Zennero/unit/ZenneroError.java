/*
 * Extends VolleyError so it travels through Volley's error paths. Each constructor fills a
 * different subset of fields. The throwable one sets only the cause; the three-argument one sets
 * status code, error and message, leaving the throwable null. toString picks its format by which
 * kind it is.
 */
package com.zennero.Zennero.unit;

import com.android.volley.VolleyError;

/**
 * An error of the API: either a refusal from the server (status code, error and message from its
 * JSON; no throwable) or a failure on the way (the throwable that caused it).
 */
public class ZenneroError extends VolleyError {

    private int statusCode;
    private String error;
    private Throwable throwable;

    public ZenneroError() {
        super();
    }

    public ZenneroError(Throwable throwable) {
        super(throwable);
        this.throwable = throwable;
    }

    public ZenneroError(int statusCode, String error, String message) {
        super(message);
        this.statusCode = statusCode;
        this.error = error;
    }

    /**
     * Null when the server answered with an error of its own.
     */
    public Throwable getThrowable() {
        return throwable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // A server refusal prints like "#(404) not_found : No such user"; an unset status code
        // prints as 0.
        return throwable != null ? throwable.toString() : "#(" + statusCode + ") " + error + " : " + getMessage();
    }
}
