/*
 * Wraps SharedPreferences and fetches the named private file from the application context on every
 * call. Writes use apply, so they reach memory at once and disk in the background. A null read
 * falls back to defValue.
 */
package com.xiaomi.cloudkit.dbsync.utils

import android.content.Context
import com.xiaomi.cloudkit.common.CKManager

/** String values in the SharedPreferences file of the given name, default "cloudkit_sp". */
object SPUtil {
    private const val DEFAULT_FILE = "cloudkit_sp"

    private fun prefs(fileName: String) =
        CKManager.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun getSpString(key: String, defValue: String = "", fileName: String = DEFAULT_FILE): String =
        prefs(fileName).getString(key, defValue) ?: defValue

    fun putSpString(key: String, value: String, fileName: String = DEFAULT_FILE) {
        prefs(fileName).edit().putString(key, value).apply()
    }

    fun deleteSpKey(key: String, fileName: String = DEFAULT_FILE) {
        prefs(fileName).edit().remove(key).apply()
    }
}
