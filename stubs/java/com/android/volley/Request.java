/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): the base of a request
 * run by RequestQueue.
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public abstract class Request<T> {

    public interface Method {
        int POST = 1;
    }

    final int mMethod;
    final String mUrl;
    private Map<String, String> mParams;
    boolean mShouldCache;
    boolean mForceRequest = true;

    protected Request(int method, String url) {
        mMethod = method;
        mUrl = url;
    }

    /** Sent as an application/x-www-form-urlencoded UTF-8 body; null values are left out. */
    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /** Keep a 2xx body in the queue's Cache under getCacheKey(). */
    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    /**
     * true (the default): always ask the network. false: when the queue's Cache holds an entry for
     * getCacheKey(), that body is delivered to the listener without a network call.
     */
    public void setForceRequest(boolean forceRequest) {
        mForceRequest = forceRequest;
    }

    /**
     * The URL plus the params sorted by name, so that the same query (e.g. the same fid) finds its
     * body again.
     */
    public String getCacheKey() {
        return mParams == null ? mUrl : mUrl + "?" + encodeParams();
    }

    String encodeParams() {
        StringBuilder sb = new StringBuilder();
        if (mParams == null) {
            return "";
        }
        for (Map.Entry<String, String> e : new TreeMap<String, String>(mParams).entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            try {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    protected abstract T parseResponse(byte[] data);

    protected abstract void deliverResponse(T response);

    protected abstract void deliverError(com.android.volley.error.VolleyError error);
}
