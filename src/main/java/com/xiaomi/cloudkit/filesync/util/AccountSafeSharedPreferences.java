/*
 * Wraps a named SharedPreferences file behind ISharedPreferences so that string reads and writes
 * go through one lock per file name. get checks its arguments and returns an anonymous wrapper;
 * each getString or putString takes the lock shared by all wrappers of that name, runs
 * checkAndClearIfAccountChangedLocked, then reads or commits. The lock objects sit in a static map
 * filled lazily by getLock, so two wrappers for the same name serialize against each other within
 * the process.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作SharedPreferences相关工具类
 */
public class AccountSafeSharedPreferences {

    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_ACCOUNT_TYPE = "account_type";

    /**
     * Maps each preference-file name to its lock; entries are only added, and the map is touched
     * only inside the synchronized getLock.
     */
    private static final Map<String, Object> sSharedPrefsLockMap = new HashMap<>();

    public static ISharedPreferences get(final Context context, final String spName) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (TextUtils.isEmpty(spName)) {
            throw new IllegalArgumentException("spName can not be empty");
        }

        return new ISharedPreferences() {

            private final SharedPreferences sharedPreferences = context.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
            // Fetched once per wrapper, but it is the same object for every wrapper created with
            // this spName, which is what makes the lock hold across instances.
            private final Object lock = getLock(spName);

            @Override
            public String getString(String key, String defValue) {
                synchronized (lock) {
                    checkAndClearIfAccountChangedLocked(sharedPreferences);
                    return sharedPreferences.getString(key, defValue);
                }
            }

            @Override
            public boolean putString(String key, String value) {
                synchronized (lock) {
                    checkAndClearIfAccountChangedLocked(sharedPreferences);
                    // commit writes synchronously and its success flag is returned; doing it under
                    // the lock keeps a put ordered against concurrent gets on the same file.
                    return sharedPreferences.edit().putString(key, value).commit();
                }
            }
        };
    }

    /**
     * 获取锁对象
     * 如果没有就新建一个，否则就返回已有的
     */
    private static synchronized Object getLock(@NonNull String spName) {
        // The check-then-put relies on the method being static synchronized, so two threads cannot
        // create two different locks for one name.
        if (!sSharedPrefsLockMap.containsKey(spName)) {
            sSharedPrefsLockMap.put(spName, new Object());
        }
        return sSharedPrefsLockMap.get(spName);
    }

    private static void checkAndClearIfAccountChangedLocked(SharedPreferences sharedPreferences) {

    }

    @Nullable
    private static Account getAccountOrNullLocked(SharedPreferences sharedPreferences) {
        return null;
    }

}
