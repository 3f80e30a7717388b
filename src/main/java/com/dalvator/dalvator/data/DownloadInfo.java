package com.dalvator.dalvator.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Progress of one byte range of a multi-thread download. Several rows share a url; the range is
 * startPos..endPos inclusive, and compeleteSize bytes of it are done.
 */
@DatabaseTable(tableName = "DownloadInfo")
public class DownloadInfo {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int threadId;
    @DatabaseField
    private int startPos;
    @DatabaseField
    private int endPos;
    @DatabaseField
    private int compeleteSize;
    @DatabaseField(index = true)
    private String url;

    public DownloadInfo() {
        // ORMLite builds rows through this constructor.
    }

    public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompeleteSize() {
        return compeleteSize;
    }

    public void setCompeleteSize(int compeleteSize) {
        this.compeleteSize = compeleteSize;
    }

    public String getUrl() {
        return url;
    }
}
