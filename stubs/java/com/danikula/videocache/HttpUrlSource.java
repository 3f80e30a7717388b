/*
 * Stand-in for the danikula video cache library (not served by Maven Central): the HTTP URL a
 * video is fetched from.
 */
package com.danikula.videocache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlSource {

    final String mUrl;

    public HttpUrlSource(String url) {
        mUrl = url;
    }

    /** A GET from byte offset on (a Range request when offset is above 0), not yet connected. */
    HttpURLConnection open(long offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return conn;
    }
}
