/*
 * Immutable snapshot of one download's state, keyed by URL; the constructor sets every public
 * final field once, and readers use them directly.
 */
package com.dalvator.dalvator.event;

public class FileDownloadStatusEvent {
    public final String url;
    /**
     * Stored exactly as passed; it is not computed from downloadedSize and fileSize here.
     */
    public final int progress;
    public final long downloadedSize;
    public final long fileSize;

    public FileDownloadStatusEvent(String url, int progress, long downloadedSize, long fileSize) {
        this.url = url;
        this.progress = progress;
        this.downloadedSize = downloadedSize;
        this.fileSize = fileSize;
    }
}
