/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): a request whose body
 * is delivered as a UTF-8 string.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    private Response.Listener<String> mListener;
    private Response.ErrorListener mErrorListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public void setListener(Response.Listener<String> listener) {
        mListener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    @Override
    protected String parseResponse(byte[] data) {
        // The body is always decoded as UTF-8 here, while Volley's StringRequest takes the charset
        // from the response's Content-Type header.
        return new String(data, Charset.forName("UTF-8"));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
