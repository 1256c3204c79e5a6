// Stand-in for the Pgyer SDK's start-up provider (com.pgyersdk.PgyerProvider): created by the system at app start
// (declared in the manifest), it keeps the application context in a_3 for the SDK's toasts and storage. It
// serves no data.
package com.pgyersdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PgyerProvider extends ContentProvider {
    public static Context a_3;

    @Override
    public boolean onCreate() {
        a_3 = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
