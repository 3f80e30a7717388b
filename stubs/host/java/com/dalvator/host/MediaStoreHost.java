/*
 * Stand-in for the device's MediaStore under Robolectric (which has none): the images on the
 * device, one row per file with _ID in the order they were added, and MediaStore.scanFile, which a
 * camera intent's file:// output goes through.
 */
package com.dalvator.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class MediaStoreHost extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    /** Registers an empty MediaStore for this test. */
    public static MediaStoreHost install() {
        return Robolectric.buildContentProvider(MediaStoreHost.class).create(MediaStore.AUTHORITY).get();
    }

    /** Puts an image file on the device. */
    public Uri add(String path) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The file behind a Uri this MediaStore gave, as the camera writes to it. */
    public String path(Uri uri) {
        try (Cursor row = query(uri, null, "_id=?", new String[]{String.valueOf(ContentUris.parseId(uri))}, null)) {
            row.moveToFirst();
            return row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    /** MediaStore.scanFile: a row for the file. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(path));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
