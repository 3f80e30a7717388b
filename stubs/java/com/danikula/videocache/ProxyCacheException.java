/*
 * Stand-in for the danikula video cache library (not served by Maven Central): a failure of the
 * caching proxy or of the download behind it.
 */
package com.danikula.videocache;

public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
