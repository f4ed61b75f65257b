/*
 * Builds the User-Agent string and keeps the last one in a volatile field.
 */
package app.auth2

import android.content.Context
import android.os.Build

/** The User-Agent of the Mijia cloud requests, built once per account and region. */
object UserAgentHelper {
    @Volatile var cachedUserAgent: String? = null

    fun buildUserAgent(context: Context, userId: String, region: String): String {
        // The cached string is reused only when its tail matches this user and region; otherwise a
        // new one replaces it.
        cachedUserAgent?.let { if (it.endsWith(" uid/$userId region/$region")) return it }
        val version = try {
            // A missing version name and a failed lookup both fall back to "0".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        } catch (_: Exception) {
            "0"
        }
        val ua = "Android-${Build.VERSION.RELEASE}-${context.packageName}-$version-${Build.MODEL} uid/$userId region/$region"
        cachedUserAgent = ua
        return ua
    }
}
