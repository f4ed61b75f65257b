/*
 * Lists a directory's entries for a tool caller, with directories first and names in
 * case-insensitive order, one page at a time. execute reads path, offset and limit from the JSON
 * arguments. An absolute path must pass a storage permission check and lie inside one of
 * defaultDirectories, while any other path is resolved by ExternalPathChecker. The directory is
 * then checked, listed, sorted and sliced, and the page is returned as text with a header and,
 * when entries remain, a hint giving the next offset.
 */
package app.files

import android.Manifest
import android.content.Context
import android.os.Build
import app.tools3.ExecutionContext
import app.tools3.PermissionRequiredResult
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal class DirectoryListTool(context: Context) : ToolDefinition2 {

    private val resolver = ExternalPathChecker(context)

    override val id: String? = null
    override val name: String = "list_files"
    override val loadMode get() = ToolLoadMode.DEFAULT

    override val description: String = "获取文件列表，可以从内部存储路径或者外部存储路径" + defaultDirectories.joinToString() + "查找"

    /**
     * JSON Schema for the arguments: only path is required, and execute falls back to 0 for offset
     * and 100 for limit.
     */
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("path") {
                put("type", "string")
                put("description", "文件夹路径")
            }
            putJsonObject("offset") {
                put("type", "integer")
                put("description", "跳过的文件数量")
            }
            putJsonObject("limit") {
                put("type", "integer")
                put("description", "最大返回数量")
            }
        }
        putJsonArray("required") { add("path") }
    }

    override suspend fun execute(args: JsonObject, context: ExecutionContext): ToolResult {
        val READ_ONLY_PATHS = ExternalPathChecker.READ_ONLY_PATHS
        val path = ChatUiHelpers.extractStringArgument(args, "path") ?: return ToolFailure(error = "path cannot be empty")
        // A missing or non-integer offset becomes 0, and an object or array value makes
        // jsonPrimitive throw, which the catch also turns into 0.
        val offset: Int = try {
            args["offset"]?.let { it.jsonPrimitive.intOrNull } ?: 0
        } catch (e: Exception) {
            0
        }
        if (offset < 0) return ToolFailure(error = "offset must be >= 0")
        // Limit defaults to 100 and is clamped to 1..1000, so limit=0 lists one entry and 5000
        // lists 1000.
        val limit: Int = try {
            (args["limit"]?.let { it.jsonPrimitive.intOrNull } ?: 100).coerceIn(1, 1000)
        } catch (e: Exception) {
            100
        }

        // Absolute paths point to shared storage and need a permission and an allowed directory
        val dir: File = if (path.startsWith("/")) {
            // From API 33 (TIRAMISU) the media image permission is used instead of the general
            // external storage read permission.
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            // The request is made only when the permission is not already held, and a request that
            // returns false ends the call with PermissionRequiredResult.
            if (!context.permissionManager.hasPermission(permission)
                && !context.permissionManager.requestPermission(permission)
            ) {
                return PermissionRequiredResult(
                    permission = permission,
                    rationale = "需要存储访问权限"
                )
            }
            // Both sides are canonicalized, so ".." and symlinks are resolved before comparing.
            // Appending the separator keeps "/sdcard/DCIM2" from matching "/sdcard/DCIM", while
            // "/sdcard/DCIM/Camera/x" matches.
            val canonicalDirectory = File(path).getCanonicalPath()
            val isWithinBoundaries = defaultDirectories.any {
                val allowed = File(it).getCanonicalPath()
                canonicalDirectory == allowed || canonicalDirectory.startsWith(allowed + File.separator)
            }
            if (!isWithinBoundaries) return ToolFailure(error = "Access denied: only these directories are allowed: " + defaultDirectories.joinToString())
            File(path)
        } else {
            val res = resolver.resolveFile(path)
            if (res is ErrorResult) return res.failure
            res as OkResult
            res.file
        }

        if (!dir.exists()) return ToolFailure(error = "Directory not found: $path")
        if (!dir.isDirectory) return ToolFailure(error = "Not a directory: $path")

        // listFiles returns null on an I/O error or when the directory cannot be read, and that
        // case is reported apart from an empty directory.
        val files = dir.listFiles() ?: return ToolFailure(error = "Cannot list directory: $path")
        if (files.isEmpty()) {
            return ToolSuccess(
                result = "Directory is empty: $path"
            )
        }

        // compareBy on !isDirectory puts false before true, so directories come first, and ties
        // are broken by name ignoring case.
        val sorted = files.toList().sortedWith(compareBy<File> { !it.isDirectory }.thenBy(String.CASE_INSENSITIVE_ORDER, (File::getName)))
        val total = sorted.size
        // Example: with 250 entries, offset 100 and limit 100, the page holds entries 101–200, end
        // is 200, the header reads "Showing 101-200 of 250" and the hint says "offset=200".
        val page = sorted.drop(offset).take(limit)
        val end = offset + page.size

        val header = "[Showing ${offset + 1}-$end of $total entries] $path"
        val listing = page.joinToString("\n", transform = DISPLAY_NAME)

        return ToolSuccess(
            result = buildString {
                append(header)
                append('\n')
                append(listing)
                if (end < total) {
                    append('\n')
                    append("[Use offset=$end to see more]")
                }
            }
        )
    }

    override val title: String
        get() = description

    override val isAvailable: Boolean get() = false

    override val tags: List<String>
        get() = emptyList<String>()

    fun fullDescription(): String = description

    companion object {
        private val defaultDirectories = listOf(
            "/sdcard/DCIM",
            "/sdcard/DCIM/Camera",
            "/sdcard/Pictures",
            "/sdcard/Download",
            "/sdcard/Documents",
        )
    }
}
