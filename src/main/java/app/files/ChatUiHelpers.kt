package app.files

import android.os.Environment
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Argument and whitelist checks the file tools share. */
object ChatUiHelpers {
    private val ALLOWED_DIRS = listOf("DCIM", "Pictures", "Download", "Documents", "Android/media")

    /** True when [path] is one of the whitelisted shared-storage folders or lies inside one. */
    fun isWithinAllowedPaths(path: String): Boolean =
        listOf("/sdcard", Environment.getExternalStorageDirectory().path).any { base ->
            ALLOWED_DIRS.any { path == "$base/$it" || path.startsWith("$base/$it/") }
        }

    fun isRootRelativePath(path: String): Boolean = path.startsWith("/")

    /** The string argument [key], or null when it is missing, not a string or empty. */
    fun extractStringArgument(args: JsonObject, key: String): String? =
        (args[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotEmpty() }
}
