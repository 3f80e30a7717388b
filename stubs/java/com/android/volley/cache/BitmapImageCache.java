/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): one process-wide LRU
 * memory cache of decoded bitmaps by URL.
 */
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapImageCache extends LruCache<String, Bitmap> {

    private static BitmapImageCache sInstance;

    private BitmapImageCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * Creates the cache on the first call; maxBytes null means an eighth of the heap. Later calls
     * return the same cache.
     */
    public static synchronized BitmapImageCache getInstance(Integer maxBytes) {
        if (sInstance == null) {
            sInstance = new BitmapImageCache(maxBytes != null ? maxBytes : (int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return sInstance;
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
