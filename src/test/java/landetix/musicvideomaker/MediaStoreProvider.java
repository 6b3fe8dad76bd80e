/*
 * Serves content URIs from an in-memory SQLite database, using the URI's second path segment as
 * the table name. onCreate makes three tables with the same columns, so it must run before any
 * other call. Query, insert, delete and update each pass their arguments straight to that table.
 * Insert returns the given URI with the new row id appended.
 */
package landetix.musicvideomaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's MediaStore, for the tests: the authority "media" with one table per media kind
 * (images, video, audio), served from an in-memory database. Rows are the files the tests make.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Every table gets this same list, so an image row may also carry duration or is_music, and a
     * song row may carry datetaken.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
            + " title TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, datetaken INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT, album TEXT, album_id INTEGER, artist TEXT,"
            + " description TEXT, is_music INTEGER";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, so nothing is written to disk.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        }
        return true;
    }

    /** content://media/external/{images,video,audio}/media */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row can't be added, so a failed insert yields
        // a URI ending in -1 instead of throwing.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
