/*
 * Stands in for the system media provider with an in-memory SQLite table named files. register
 * installs it under the "media" authority, and onCreate must run before anything else touches db.
 * Rows come either from addMedia, which keeps the given path, or from insert, which points _data
 * at a new cache file named media_ plus the row id. query, update and delete treat a numeric last
 * path segment as the row id. openFile looks up that row's _data and opens the file.
 */
package com.quaritor.photo_app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's MediaStore for tests: one SQLite table of media rows, each file under the cache
 * dir. Registered under the authority "media".
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * When set, insert returns null without writing, so tests can exercise a failed insert.
     */
    public boolean refuseInsert;
    private SQLiteDatabase db;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so all rows vanish with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, is_pending INTEGER, media_type INTEGER, duration INTEGER, date_added INTEGER)");
        return true;
    }

    /** Adds a row for an existing file, as the media scanner would. */
    public void addMedia(String path, String mimeType, int mediaType, long durationMs, long dateAdded) {
        // Writes straight to db, bypassing insert, so the given path is kept and no Uri is
        // returned; _display_name, relative_path and is_pending stay null.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("duration", durationMs);
        values.put("date_added", dateAdded);
        db.insert("files", null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (refuseInsert) return null;
        // The row is inserted first to learn its id, and _data is set from that id: the first
        // insert gets id 1, cache/media_1 and a Uri ending in /1. Any _data the caller passed is
        // overwritten.
        long id = db.insert("files", null, values);
        // The file itself is not created here; opening it later with a mode such as "w" creates
        // it.
        File file = new File(getContext().getCacheDir(), "media_" + id);
        ContentValues data = new ContentValues();
        data.put("_data", file.getAbsolutePath());
        db.update("files", data, "_id=?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isItem(uri)) {
            // For an item Uri the caller's selection and sort order are ignored and only the id
            // matches.
            return db.query("files", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The row is always chosen by the last segment, whatever the selection says; a non-numeric
        // segment matches no row and returns 0.
        return db.update("files", values, "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            // A Uri with no matching row fails here instead of opening a missing path.
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit segment counts: "12" matches, while "12a" and "" do not.
        return last != null && last.matches("\\d+");
    }
}
