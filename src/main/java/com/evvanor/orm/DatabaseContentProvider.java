/*
 * Generic content provider that maps each URI onto the SQLite table named by the URI's last path
 * segment, so a URI ending in /places works on table places. The subclass supplies the
 * SQLiteOpenHelper once in onCreate. After that, query, insert, delete and update each hand their
 * selection, arguments and values straight to the matching SQLiteDatabase call on that helper's
 * database.
 */
package com.evvanor.orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class DatabaseContentProvider extends ContentProvider {

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = createDatabaseHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Grouping and having are not supported here; both are passed to SQLite as null.
        final Cursor cursor = dbHelper.getReadableDatabase().query(
                uri.getLastPathSegment(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // Registers the cursor with the content resolver for change notifications on the requested
        // URI.
        cursor.setNotificationUri(
            getContext().getContentResolver(),
            uri
        );

        return cursor;

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that id is appended to
        // the request URI, for example a URI ending in /places becomes one ending in /places/12.
        return ContentUris.withAppendedId(
                uri,
                dbHelper
                    .getWritableDatabase()
                    .insert(
                        uri.getLastPathSegment(),
                        null,
                        values
                    )
        );

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return dbHelper
                .getWritableDatabase()
                    .delete(
                        uri.getLastPathSegment(),
                        selection,
                        selectionArgs
                    );

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return dbHelper
                .getWritableDatabase()
                    .update(
                        uri.getLastPathSegment(),
                        values,
                        selection,
                        selectionArgs
                    );

    }

    /**
     * Called once from onCreate; the helper it returns serves every later request, and the
     * database is opened by the helper when first needed.
     */
    protected abstract SQLiteOpenHelper createDatabaseHelper();

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
