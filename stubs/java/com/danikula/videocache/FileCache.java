/*
 * Stand-in for the danikula video cache library (not served by Maven Central): the file a video is
 * cached in. While incomplete the data is in "<file>.download"; it is renamed to the file when
 * whole, so an existing file is a complete one.
 */
package com.danikula.videocache;

import java.io.File;
import java.io.IOException;

public class FileCache {

    final File mFile;
    final File mPartFile;

    public FileCache(File file) {
        mFile = file;
        mPartFile = new File(file.getPath() + ".download");
    }

    boolean isComplete() {
        return mFile.exists();
    }

    File current() {
        return isComplete() ? mFile : mPartFile;
    }

    void complete() throws IOException {
        if (!mPartFile.renameTo(mFile)) {
            throw new IOException("cannot rename " + mPartFile + " to " + mFile);
        }
    }
}
