/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): creates request
 * queues; all of them share one in-memory Cache, so cached bodies outlive a new queue.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

public class Volley {

    private static final Cache CACHE = new Cache();

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(CACHE);
    }
}
