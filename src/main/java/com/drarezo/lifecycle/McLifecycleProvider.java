package com.drarezo.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Values shared by all of the app's processes while the app runs (ProcessMemoryCache): kept in
 * memory in the process this provider lives in (authority "<package>.McLifecycleProvider").
 * call("save", null, extras) stores every key of extras; call("restore") returns a copy of all.
 */
public class McLifecycleProvider extends ContentProvider {
    private final Bundle values = new Bundle();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        synchronized (values) {
            if ("save".equals(method)) {
                if (extras != null) {
                    values.putAll(extras);
                }
                return null;
            } else if ("restore".equals(method)) {
                return new Bundle(values);
            }
        }
        return super.call(method, arg, extras);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }
}
