package com.jaldazo.smartsensor.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table of DatabaseHelper's store behind a provider. The table's URI and any item URI under it
 * (e.g. CONTENT_URI/1) both address the whole table, narrowed only by the caller's selection.
 * Every change notifies the table's URI, so cursors and loaders on it reload.
 */
abstract class TableContentProvider extends ContentProvider {
    private final String table;
    private final Uri tableUri;
    private final String dirType;
    private final String itemType;
    private DatabaseHelper helper;

    TableContentProvider(String table, Uri tableUri, String dirType, String itemType) {
        this.table = table;
        this.tableUri = tableUri;
        this.dirType = dirType;
        this.itemType = itemType;
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 1 ? itemType : dirType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(table, null, values);
        if (id < 0) return null;
        changed(1);
        return ContentUris.withAppendedId(tableUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(db().update(table, values, selection, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return changed(db().delete(table, selection, selectionArgs));
    }

    /**
     * Both providers keep a helper on the one database file; opening under one lock keeps the
     * second from creating the tables again while the first is still creating them.
     */
    private SQLiteDatabase db() {
        synchronized (TableContentProvider.class) {
            return helper.getWritableDatabase();
        }
    }

    private int changed(int rows) {
        if (rows > 0) getContext().getContentResolver().notifyChange(tableUri, null);
        return rows;
    }
}
