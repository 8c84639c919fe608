package com.valtefen.ta.sc.qa.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for another app's id/value content provider: it keeps rows of "id" and "value" in
 * memory, keyed by id. insert returns the new row's URI, or null when a row with that id is there
 * already; query gives every row, and delete takes the selection "id=?" with its argument, or null
 * for every row.
 */
public class RowsProvider extends ContentProvider {

    private final List<String[]> rows = new ArrayList<>();
    private long lastRowId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        for (String[] row : rows) {
            if (row[0].equals(values.getAsString("id"))) {
                return null;
            }
        }
        rows.add(new String[]{values.getAsString("id"), values.getAsString("value")});
        return ContentUris.withAppendedId(uri, ++lastRowId);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "value"});
        for (String[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection != null && !selection.equals("id=?")) {
            throw new IllegalArgumentException("unknown selection " + selection);
        }
        int deleted = 0;
        for (Iterator<String[]> it = rows.iterator(); it.hasNext(); ) {
            String id = it.next()[0];
            if (selection == null || id.equals(selectionArgs[0])) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
