/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): creates request
 * queues, each with its own in-memory Cache.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new Cache());
    }
}
