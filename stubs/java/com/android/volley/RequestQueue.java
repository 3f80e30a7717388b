/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): runs requests on a
 * background pool over HttpURLConnection and delivers the results on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private static final int TIMEOUT_MS = 10000;

    private final Cache mCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Shared by all queues, so creating queues again does not add threads. */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "volley");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Volley's RequestQueue takes a Cache and a Network and runs nothing until start() is called,
     * but this one takes only a Cache, and add() sends the request at once.
     */
    public RequestQueue(Cache cache) {
        mCache = cache;
    }

    public Cache getCache() {
        return mCache;
    }

    /** Runs work on the queue's background threads (used by the image loader). */
    public void execute(Runnable work) {
        EXECUTOR.execute(work);
    }

    public <T> Request<T> add(final Request<T> request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Cache.Entry cached = request.mForceRequest ? null : mCache.get(request.getCacheKey());
                byte[] body = cached != null ? cached.data : null;
                VolleyError error = null;
                if (body == null) {
                    try {
                        body = perform(request);
                        if (request.mShouldCache) {
                            mCache.put(request.getCacheKey(), body);
                        }
                    } catch (IOException e) {
                        error = new VolleyError(request.mUrl + ": " + e.getMessage(), e);
                    }
                }
                final byte[] data = body;
                final VolleyError failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            request.deliverError(failure);
                        } else {
                            // parseResponse runs here on the main thread, while Volley parses on
                            // its network dispatcher thread and only delivers on the main thread.
                            request.deliverResponse(request.parseResponse(data));
                        }
                    }
                });
            }
        });
        return request;
    }

    private static byte[] perform(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.mUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (request.mMethod == Request.Method.POST) {
                byte[] form = request.encodeParams().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
