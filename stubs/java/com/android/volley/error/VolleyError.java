/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): why a request failed
 * (HTTP status, timeout, no connection).
 */
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
