/*
 * Answers a cross-process status query through ContentProvider.call: for the is_scanning method it
 * returns a Bundle holding two booleans, one read from the file scanner and one from the metadata
 * sync manager. The query, insert, delete, update and getType overrides return null or 0 and carry
 * no data.
 */
package com.xiaomi.cloudkit.filesync.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.cloudkit.filesync.sync.SyncManager;
import com.xiaomi.cloudkit.filesync.util.FilesScannerUtils;

public class FileSyncProvider extends ContentProvider {

    /**
     * Method name a caller passes to call to get both status flags in one round trip.
     */
    public static final String METHOD_GET_SCANNING_STATUS = "is_scanning";
    /**
     * Bundle key for the flag taken from FilesScannerUtils.getScanningStatus.
     */
    public static final String KEY_IS_SCANNING = "scanning";
    /**
     * Bundle key for the flag taken from SyncManager.getSyncMetaStatus.
     */
    public static final String KEY_IS_SYNCING_META = "sync";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // A fresh Bundle is returned even for unknown method names, so callers get an empty Bundle
        // rather than null; getBoolean on a missing key then yields false.
        Bundle bundle = new Bundle();
        switch (method) {
            case METHOD_GET_SCANNING_STATUS:
                bundle.putBoolean(KEY_IS_SCANNING, FilesScannerUtils.getScanningStatus());
                bundle.putBoolean(KEY_IS_SYNCING_META, SyncManager.getSyncMetaStatus());
                break;
            default:
                break;
        }

        return bundle;
    }
}
