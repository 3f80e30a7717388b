/*
 * Stand-in for the danikula video cache library (not served by Maven Central): downloads a source
 * into a FileCache (resuming a partial file with a Range request) and serves it meanwhile to the
 * player through a proxy on 127.0.0.1, answering GETs (with Range) from the file as data arrives.
 * The download runs whether or not the player reads. CacheListener calls come on the main thread.
 */
package com.danikula.videocache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCache {

    private static final Pattern RANGE = Pattern.compile("(?i)^range:\\s*bytes=(\\d+)-(\\d*)");

    private final HttpUrlSource mSource;
    private final FileCache mCache;
    private final ServerSocket mServer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile CacheListener mListener;
    private volatile boolean mStopped;
    private volatile HttpURLConnection mConnection;

    // Guarded by this: bytes in the cache file, the source length (-1 until known), end states.
    private long mAvailable;
    private long mTotal = -1;
    private boolean mDone;
    private boolean mFailed;

    public HttpProxyCache(HttpUrlSource source, FileCache cache) throws ProxyCacheException {
        mSource = source;
        mCache = cache;
        try {
            mServer = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new ProxyCacheException("cannot open the proxy socket", e);
        }
        startThread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!mStopped) {
                        final Socket socket = mServer.accept();
                        startThread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    // the server socket was closed by shutdown()
                }
            }
        });
    }

    public String getUrl() {
        String path = Uri.parse(mSource.mUrl).getEncodedPath();
        return "http://127.0.0.1:" + mServer.getLocalPort() + (path != null && path.startsWith("/") ? path : "/");
    }

    public void setCacheListener(CacheListener listener) {
        mListener = listener;
    }

    public void shutdown() {
        mStopped = true;
        try {
            mServer.close();
        } catch (IOException e) {
            // already closed
        }
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        synchronized (this) {
            notifyAll();
        }
    }

    private static void startThread(Runnable work) {
        Thread thread = new Thread(work, "video-cache");
        thread.setDaemon(true);
        thread.start();
    }

    private void download() {
        long offset = 0;
        try {
            if (!mCache.isComplete()) {
                offset = mCache.mPartFile.length();
                HttpURLConnection conn = mSource.open(offset);
                mConnection = conn;
                int status = conn.getResponseCode();
                if (status == 416 && offset > 0) {
                    // the partial file already holds the whole source
                    setTotal(offset, offset);
                } else if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " for " + mSource.mUrl);
                } else {
                    if (status != HttpURLConnection.HTTP_PARTIAL) {
                        offset = 0;
                    }
                    long length = conn.getContentLengthLong();
                    InputStream in = conn.getInputStream();
                    RandomAccessFile out = new RandomAccessFile(mCache.mPartFile, "rw");
                    try {
                        out.setLength(offset);
                        out.seek(offset);
                        setTotal(length < 0 ? -1 : offset + length, offset);
                        byte[] buffer = new byte[16384];
                        for (int n; !mStopped && (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            offset += n;
                            progress(offset);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (mStopped) {
                        return;
                    }
                    if (length >= 0 && offset < mTotal) {
                        throw new IOException("source ended at " + offset + " of " + mTotal);
                    }
                }
                synchronized (this) {
                    mCache.complete();
                }
            } else {
                offset = mCache.mFile.length();
            }
            synchronized (this) {
                mAvailable = mTotal = offset;
                mDone = true;
                notifyAll();
            }
            final int size = (int) offset;
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCacheDataAvailable(100);
                    mListener.OnCacheComplete(size);
                }
            });
        } catch (final IOException e) {
            synchronized (this) {
                mFailed = true;
                notifyAll();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(new ProxyCacheException("caching " + mSource.mUrl + " failed", e));
                }
            });
        }
    }

    private synchronized void setTotal(long total, long available) {
        mTotal = total;
        mAvailable = available;
        notifyAll();
    }

    private void progress(long available) {
        long total;
        int before;
        synchronized (this) {
            total = mTotal;
            before = total > 0 ? (int) (mAvailable * 100 / total) : 0;
            mAvailable = available;
            notifyAll();
        }
        final int percent = total > 0 ? (int) (available * 100 / total) : 0;
        if (percent != before && percent < 100) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCacheDataAvailable(percent);
                }
            });
        }
    }

    /** Runs a listener call on the main thread, unless shut down or no listener is set by then. */
    private void post(final Runnable call) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped && mListener != null) {
                    call.run();
                }
            }
        });
    }

    private void serve(Socket socket) {
        RandomAccessFile file = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            Matcher range = null;
            for (String line; (line = reader.readLine()) != null && line.length() > 0; ) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    range = m;
                }
            }
            long total;
            synchronized (this) {
                while (mTotal < 0 && !mDone && !mFailed && !mStopped) {
                    wait();
                }
                total = mTotal;
                if (total < 0) {
                    return;
                }
                file = new RandomAccessFile(mCache.current(), "r");
            }
            long from = range != null ? Long.parseLong(range.group(1)) : 0;
            long last = range != null && range.group(2).length() > 0 ? Math.min(Long.parseLong(range.group(2)), total - 1) : total - 1;
            OutputStream out = socket.getOutputStream();
            if (from > last) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                return;
            }
            out.write(((range != null ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + last + "/" + total
                    : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/octet-stream\r\nAccept-Ranges: bytes\r\nContent-Length: "
                    + (last - from + 1) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            byte[] buffer = new byte[16384];
            for (long pos = from; pos <= last; ) {
                long available;
                synchronized (this) {
                    while (mAvailable <= pos && !mFailed && !mStopped) {
                        wait();
                    }
                    available = mAvailable;
                }
                if (available <= pos) {
                    return;
                }
                file.seek(pos);
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, Math.min(available, last + 1) - pos));
                if (n < 0) {
                    return;
                }
                out.write(buffer, 0, n);
                pos += n;
            }
            out.flush();
        } catch (IOException e) {
            // the player closed the connection
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
