/*
 * Stand-in for the danikula video cache library (not served by Maven Central): progress of the
 * download into the cache file, reported on the main thread.
 */
package com.danikula.videocache;

public interface CacheListener {

    void onError(ProxyCacheException e);

    void onCacheDataAvailable(int cachePercentage);

    void OnCacheComplete(int contentInByte);
}
