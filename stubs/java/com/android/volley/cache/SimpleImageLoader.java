/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): loads images by URL
 * into ImageViews through a BitmapImageCache, fetching and decoding on the queue's threads.
 */
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class SimpleImageLoader {

    private final RequestQueue mQueue;
    private final BitmapImageCache mCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view asked for last (main thread only), so a recycled view gets only its own image. */
    private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

    public SimpleImageLoader(RequestQueue queue, BitmapImageCache cache) {
        mQueue = queue;
        mCache = cache;
    }

    /** Call on the main thread; the bitmap is set on the main thread once loaded. */
    public void get(final String url, final ImageView target) {
        mWanted.put(target, url);
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        mQueue.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mCache.put(url, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mWanted.get(target))) {
                            target.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.w("SimpleImageLoader", "cannot load " + url, e);
            return null;
        }
    }
}
