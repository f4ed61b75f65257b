/*
 * Stores and reads one sync token per container in the "sync_meta" store from
 * AccountSafeSharedPreferences.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.content.Context;

public class SyncConfigHelper {
    private static final String STORAGE_SYNC_META_NAME = "sync_meta";
    private static final String KEY_SYNC_TOKEN = "sync_token";

    private static ISharedPreferences getSharedPrefs(Context context) {
        return AccountSafeSharedPreferences.get(context, STORAGE_SYNC_META_NAME);
    }

    public static String getSyncToken(Context context, String containerName) {
        // The key is "sync_token" plus the container name with no separator, e.g.
        // "sync_tokenphotos"; the result is null when nothing is stored.
        return getSharedPrefs(context).getString(KEY_SYNC_TOKEN + containerName, null);
    }

    public static boolean setSyncToken(Context context, String containerName, String token) {
        return getSharedPrefs(context).putString(KEY_SYNC_TOKEN + containerName, token);
    }
}
