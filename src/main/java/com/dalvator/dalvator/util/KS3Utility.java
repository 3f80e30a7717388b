package com.dalvator.dalvator.util;

import android.os.Handler;
import android.os.Looper;

import com.dalvator.dalvator.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uploads images to the image storage: the raw bytes are POSTed to Constants.KS3_UPLOAD_URL + "/" +
 * file name, and the answer is the image's public URL as plain text. Uploads run on a background
 * thread; results are delivered on the main thread (or on the given handler).
 */
public class KS3Utility {

    public interface KS3UploadResultListener {
        /**
         * The URLs of a list upload, in the order of the paths.
         */
        void onUploadSucceed(ArrayList<String> imageUrl);

        /**
         * The URL of a single upload.
         */
        void onUploadSucceed(String imageUrl);

        void onUploadFailed();
    }

    /**
     * Uploads every file, one after another; any failure fails the whole list. A null handler
     * means the main thread.
     */
    public static void uploadImage(List<String> paths, Handler handler, KS3UploadResultListener listener) {
        uploadInBackground(paths, handler, listener, false);
    }

    public static void uploadImage(String path, KS3UploadResultListener listener) {
        uploadInBackground(Collections.singletonList(path), null, listener, true);
    }

    /**
     * Uploads on a new thread and posts the result to the handler (null: the main thread); a
     * single upload is answered with its one URL.
     */
    private static void uploadInBackground(final List<String> paths, Handler handler,
                                           final KS3UploadResultListener listener, final boolean single) {
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> urls = new ArrayList<>();
                try {
                    for (String path : paths) {
                        urls.add(upload(path));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    urls = null;
                }
                final ArrayList<String> result = urls;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onUploadFailed();
                        } else if (single) {
                            listener.onUploadSucceed(result.get(0));
                        } else {
                            listener.onUploadSucceed(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads one file and returns its public URL.
     */
    private static String upload(String path) throws IOException {
        if (path == null) {
            throw new IOException("no image to upload");
        }
        File file = new File(path);
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.KS3_UPLOAD_URL + "/" + file.getName()).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "image/jpeg");
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream response = connection.getInputStream();
            try {
                copy(response, body);
            } finally {
                response.close();
            }
            String url = body.toString("UTF-8").trim();
            if (url.length() == 0) {
                throw new IOException("upload answered no URL");
            }
            return url;
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
