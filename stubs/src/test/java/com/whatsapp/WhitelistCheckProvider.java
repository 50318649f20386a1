/*
 * Stand-in for WhatsApp's sticker whitelist check, which cannot be had here; for tests and runs
 * only, never compiled into the app. It answers is_whitelisted from the packs that a test's own
 * call has marked added.
 */
package com.whatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class WhitelistCheckProvider extends ContentProvider {

    public static final String AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";

    private final Set<String> added = new HashSet<>();

    public void markAdded(String authority, String identifier) {
        added.add(authority + "/" + identifier);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) {
            return null;
        }
        final MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        final String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
        cursor.addRow(new Object[]{added.contains(pack) ? 1 : 0});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
