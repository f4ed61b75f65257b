package app.files

import android.content.Context
import app.tools3.ToolFailure
import java.io.File

/**
 * Resolves paths to files on external storage.
 *
 * Three mechanisms:
 * 1. Belt-and-suspenders canonical-path check — rejects ".." traversal beyond the app-storage root or the whitelist
 * 2. Whitelist check — validates absolute paths against a static list of allowed external directories (see [WHITELIST_ROOTS])
 * 3. Write-protection — blocks writes to individual files within the app-storage root
 */
/** What [ExternalPathChecker.resolveFile] gives: [OkResult] or [ErrorResult]. */
sealed class PathResult

class ExternalPathChecker(private val context: Context) {

    companion object {
        /**
         * Entries are relative to the app-storage root. They are compared against the canonical
         * path with the root prefix and leading slash removed.
         */
        internal val READ_ONLY_PATHS = setOf(
            "agents/README.md"
        )

        /**
         * Used here only in the error message. The actual check is
         * ChatUiHelpers.isWithinAllowedPaths.
         */
        private val WHITELIST_ROOTS = listOf(
            "/sdcard/DCIM",
            "/sdcard/DCIM/Camera",
            "/sdcard/Pictures",
            "/sdcard/Download",
            "/sdcard/Documents",
            "/sdcard/Android/media"
        )
    }

    /** The app's external storage root: /sdcard/Android/data/<pkg> */
    internal val appStorageRoot: File?
        get() = context.getExternalFilesDir(null)?.parentFile

    private fun isWithinWhitelist(path: String): Boolean =
        ChatUiHelpers.isWithinAllowedPaths(path)

    /**
     * Resolve a path to a File on external storage.
     *
     * If [path] is absolute, it is validated against the whitelist.
     * Otherwise it is relative to the app's external storage root.
     *
     * @param path      the path to resolve
     * @param label     human-readable param name for error messages
     * @param writable  if true, also enforces write-protection
     * @return [OkResult] wrapping the resolved File, or [ErrorResult] with a failure
     */
    fun resolveFile(path: String, label: String = "path", writable: Boolean = false): PathResult {
        val resolved: File
        // The first whitelist check runs on the raw text. Traversal such as
        // "/sdcard/Download/../.." is caught after canonicalisation below.
        if (ChatUiHelpers.isRootRelativePath(path)) {
            if (!isWithinWhitelist(path)) return ErrorResult(ToolFailure("Invalid $label: external storage path must be in whitelist: ${WHITELIST_ROOTS.joinToString()}", false))
            resolved = File(path)
        } else {
            val root = appStorageRoot
                ?: return ErrorResult(ToolFailure("External storage is not available", false))
            resolved = File(root, path)
        }
        // Resolves "..", "." and symlinks, so the prefix checks below see the real location. May
        // throw IOException, which is not caught here.
        val canonicalPath = resolved.canonicalPath

        if (ChatUiHelpers.isRootRelativePath(path)) {
            // The path is checked again because a raw path can pass the first check yet
            // canonicalise outside every allowed root.
            if (!isWithinWhitelist(canonicalPath)) {
                return ErrorResult(ToolFailure("Invalid $label: path must stay within whitelisted external storage", false))
            }
        } else {
            val root = appStorageRoot
                ?: return ErrorResult(ToolFailure("External storage is not available", false))
            val rootCanonical = root.canonicalPath
            // A relative path like "../other.pkg/x" canonicalises outside the root and is rejected
            // here.
            if (canonicalPath != rootCanonical && !canonicalPath.startsWith(rootCanonical + File.separator)) {
                return ErrorResult(ToolFailure("Invalid $label: path must stay within app data directory", false))
            }
        }

        // Write protection applies only to relative paths. Absolute whitelisted paths are never
        // compared with READ_ONLY_PATHS.
        if (writable && !ChatUiHelpers.isRootRelativePath(path)) {
            val rootCanonical = appStorageRoot?.canonicalPath ?: ""
            // Example: "<root>/agents/./README.md" canonicalises to "<root>/agents/README.md",
            // which becomes "agents/README.md" and is blocked.
            val relativePath = canonicalPath.removePrefix(rootCanonical).trimStart('/')
            if (relativePath in READ_ONLY_PATHS) {
                return ErrorResult(ToolFailure("File is read-only and cannot be modified: $path", false))
            }
        }
        // Returns the uncanonicalised File, so callers see the path as built, not the canonical
        // one.
        return OkResult(resolved)
    }
}
