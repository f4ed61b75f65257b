/*
 * Declares a minimal string key-value store with a default on read.
 */
package com.xiaomi.cloudkit.filesync.util;

public interface ISharedPreferences {

    boolean putString(String key, String value);

    String getString(String key, String defaultValue);

}
