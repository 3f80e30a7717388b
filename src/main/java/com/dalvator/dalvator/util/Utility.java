package com.dalvator.dalvator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.dalvator.dalvator.SkiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utility {

    /**
     * Post and reply images are scaled to fit this box before upload, as profile backgrounds are.
     */
    private static final int UPLOAD_MAX_WIDTH = 960;
    private static final int UPLOAD_MAX_HEIGHT = 1280;

    /**
     * Drops emoji: surrogate pairs, the BMP symbol blocks U+2600..U+27BF and the emoji variation
     * selector. Returns null (keep the input) when nothing was dropped.
     */
    public static final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isSurrogate(c) && (c < 0x2600 || c > 0x27BF) && c != 0xFE0F) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    };

    /**
     * One random id per install, kept in SharedPreferences.
     */
    public static synchronized String getUUID() {
        SharedPreferences prefs = SkiApplication.getApplication().getSharedPreferences("install", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Lowercase hex MD5 of the string's UTF-8 bytes.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cache file name of a URL: the MD5 of the URL, so it is stable and filesystem-safe.
     */
    public static String getCacheKey(String url) {
        return getMD5(url);
    }

    /**
     * Scaled copies of the images for upload, in the same order; an entry is null where that
     * image could not be read or written.
     */
    public static List<String> resizeImageFileToUpload(List<String> paths) {
        List<String> resized = new ArrayList<>();
        for (String path : paths) {
            resized.add(resizeImageFileToUpload(path, UPLOAD_MAX_WIDTH, UPLOAD_MAX_HEIGHT));
        }
        return resized;
    }

    /**
     * Writes a JPEG copy of the image, scaled down to fit maxWidth x maxHeight, to the cache dir and
     * returns its path, or null when the image cannot be read or written.
     */
    public static String resizeImageFileToUpload(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decode at a power-of-two reduction that stays at least as large as the box.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try {
            File file = File.createTempFile("SKI_UPLOAD_", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    private static File getCacheDir() {
        File dir = SkiApplication.getApplication().getExternalCacheDir();
        return dir != null ? dir : SkiApplication.getApplication().getCacheDir();
    }

    /**
     * A new empty file for the camera's photo, or null when none can be made.
     */
    public static String createTempFile() {
        try {
            return File.createTempFile("SKI_TEMP_FILE_", ".jpg", getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void startCamera(Activity activity, File output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Post-list time of an epoch-milliseconds value: "刚刚", "N分钟前", "N小时前", or the date.
     */
    public static String formatTimeString(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Full date and time of an epoch-milliseconds value, e.g. "2016-01-25 14:05".
     */
    public static String formatDateTimeString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static boolean isWifiOk(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isCellOk(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Whether the active network is connected and of the given type.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
