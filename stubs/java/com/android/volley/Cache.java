/*
 * Stand-in for the VolleyPlus fork of Volley (not served by Maven Central): response bodies by
 * cache key, in memory for the life of the process.
 */
package com.android.volley;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    public static class Entry {
        public byte[] data;
    }

    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    public synchronized Entry get(String key) {
        return mEntries.get(key);
    }

    synchronized void put(String key, byte[] data) {
        Entry entry = new Entry();
        entry.data = data;
        mEntries.put(key, entry);
    }
}
