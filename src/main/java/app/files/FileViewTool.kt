/*
 * Provides two file tools from one class, chosen by kind: file_head_tail returns numbered lines
 * from the start or end of a file, and file_info returns a text summary of a path's type, size,
 * modification time, permission flags and children. Name, description, load mode and parameter
 * schema are each picked by kind when the object is built, and execute dispatches on the same
 * value. Both routes resolve the path through ExternalPathChecker.resolveFile and return its
 * ErrorResult failure unchanged. Each later problem becomes a ToolFailure with a message instead
 * of an exception.
 */
package app.files

import android.content.Context
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * kind selects the variant through the companion constants HEAD_TAIL and FILE_INFO.
 */
internal class FileViewTool(context: Context, private val kind: Int) : ToolDefinition2 {

    private val resolver = ExternalPathChecker(context)
    override val id: String? = null

    override val name: String = when (kind) {
        FILE_INFO -> "file_info"
        else -> "file_head_tail"
    }
    override val title: String
        get() = description

    override val tags: List<String>
        get() = when (kind) {
            FILE_INFO -> emptyList()
            else -> emptyList()
        }

    /**
     * loadMode reads type, which is declared below; a getter runs only after construction, so type
     * is already set.
     */
    override val loadMode: ToolLoadMode get() = type

    /**
     * file_info loads by default, while head/tail is ON_DEMAND.
     */
    private val type = when (kind) {
        FILE_INFO -> ToolLoadMode.DEFAULT
        else -> ToolLoadMode.ON_DEMAND
    }

    override val isAvailable = when (kind) {
        FILE_INFO -> false
        else -> false
    }

    override val description: String = when (kind) {
        FILE_INFO -> "获取文件信息"
        else -> "Read the first N lines (head) or last N lines (tail) of a file. Useful for viewing log tails or file beginnings. Path is relative to app data directory."
    }

    /**
     * Both schemas require only path; the head/tail schema adds lines and a position field that
     * its enum restricts to head or tail.
     */
    override val parameters = when (kind) {
        FILE_INFO -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "文件路径")
                }
            }
            putJsonArray("required") { add("path") }
        }

        else -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "Relative file path, e.g. 'prompts/osagent_prompt.txt'")
                }
                putJsonObject("position") {
                    put("type", "string")
                    put("description", "Either 'head' (default) to read from the beginning, or 'tail' to read from the end")
                    put("enum", JsonArray(listOf(JsonPrimitive("head"), JsonPrimitive("tail"))))
                }
                putJsonObject("lines") {
                    put("type", "integer")
                    put("description", "Number of lines to read, default 20")
                }
            }
            putJsonArray("required") { add("path") }
        }
    }

    override suspend fun execute(args: JsonObject, context: ExecutionContext): ToolResult {
        val (resolver, kind) = this@FileViewTool.resolver to this@FileViewTool.kind
        // Only HEAD_TAIL takes the line-reading branch, and every other kind value goes to
        // executeGetInfo.
        return when (kind) {
            HEAD_TAIL -> {
                val READ_ONLY_PATHS = ExternalPathChecker.READ_ONLY_PATHS
                val path = ChatUiHelpers.extractStringArgument(args, "path") ?: return ToolFailure(error = "path cannot be empty")
                // position defaults to head, and anything other than head or tail is rejected
                // before the file is touched.
                val position = ChatUiHelpers.extractStringArgument(args, "position") ?: "head"
                if (position != "head" && position != "tail") {
                    return ToolFailure(error = "position must be 'head' or 'tail', got: $position")
                }
                // lines is parsed from the primitive's text content, so both 5 and "5" give 5.
                // Unparsable text falls back to 20, and zero or a negative number is rejected.
                val lines = args["lines"]?.let { it.jsonPrimitive.content.toIntOrNull() } ?: 20
                if (lines <= 0) return ToolFailure(error = "lines must be a positive integer")

                val fileRes = resolver.resolveFile(path)
                if (fileRes is ErrorResult) return fileRes.failure
                fileRes as OkResult
                val file = fileRes.file

                if (!file.exists()) return ToolFailure(error = "File not found: $path")
                if (!file.isFile) return ToolFailure(error = "Not a file: $path")

                try {
                    // The whole file is read first because tail numbering needs the total line
                    // count.
                    val allLines = file.readLines()
                    val selected = when (position) {
                        "head" -> allLines.take(lines)
                        else -> allLines.takeLast(lines)
                    }
                    // Tail numbering starts at total minus selected plus one: a 50-line file with
                    // lines=20 gives 31..50, and a 5-line file with lines=20 gives 1..5.
                    val startLineNum = when (position) {
                        "head" -> 1
                        else -> allLines.size - selected.size + 1
                    }
                    val numbered = selected.mapIndexed { i, line ->
                        "${startLineNum + i}: $line"
                    }.joinToString("\n")
                    ToolSuccess(
                        result = "[$position $lines lines of ${allLines.size} total] $path\n$numbered"
                    )
                } catch (e: Exception) {
                    // Errors from readLines, such as an unreadable file or an I/O failure, become
                    // a ToolFailure carrying the exception message.
                    ToolFailure(error = "Failed to read file: ${e.message}")
                }
            }
            else -> executeGetInfo(args)
        }
    }

    fun fullDescription(): String = description

    private suspend fun executeGetInfo(args: JsonObject): ToolResult {
        val READ_ONLY_PATHS = ExternalPathChecker.READ_ONLY_PATHS
        val path = ChatUiHelpers.extractStringArgument(args, "path")
            ?: return ToolFailure(error = "path cannot be empty")

        val fileRes = resolver.resolveFile(path, "path", false)
        if (fileRes is ErrorResult) return fileRes.failure
        fileRes as OkResult
        val file = fileRes.file
        // Existence is checked here but type is not, so directories are accepted and summarized
        // differently below.
        if (!file.exists()) return ToolFailure(error = "File not found: $path")

        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val info = buildString {
                appendLine("Path: ${file.absolutePath}")
                appendLine("Name: ${file.name}")
                appendLine("Type: ${if (file.isDirectory) "Directory" else "File"}")

                if (file.isFile) {
                    val size = file.length()
                    // Thresholds are powers of 1024, and the unit shown is the largest one
                    // reached: 1536 bytes prints "1.50 KB" and 1023 prints "1023 bytes".
                    val sizeStr = when {
                        size >= 1024 * 1024 * 1024 -> "%.2f GB".format(size / (1024.0 * 1024 * 1024))
                        size >= 1024 * 1024 -> "%.2f MB".format(size / (1024.0 * 1024))
                        size >= 1024 -> "%.2f KB".format(size / 1024.0)
                        else -> "$size bytes"
                    }
                    appendLine("Size: $size bytes ($sizeStr)")
                } else {
                    // listFiles may return null when the directory cannot be listed, which is
                    // reported as 0 items.
                    val children = file.listFiles()
                    appendLine("Items: ${children?.size ?: 0}")
                }

                appendLine("Last Modified: ${sdf.format(Date(file.lastModified()))}")
                // The flags print as a three-character string such as "rw-", taken from canRead,
                // canWrite and canExecute for the current process.
                appendLine(
                    "Permissions: ${
                        "${if (file.canRead()) "r" else "-"}${if (file.canWrite()) "w" else "-"}${
                            if (file.canExecute()) "x" else "-"
                        }"
                    }"
                )

                if (file.isDirectory) {
                    val allChildren = file.listFiles()
                    if (allChildren != null) {
                        // Entries that are neither a directory nor a regular file count toward
                        // Items but toward neither of these totals, so the two can sum to less
                        // than Items. The block is skipped when listFiles returns null.
                        val folderCount = allChildren.count { it.isDirectory }
                        var fileCount = 0
                        allChildren.forEach { child ->
                            if (child.isFile()) fileCount++
                        }
                        appendLine("Subdirectories: $folderCount")
                        appendLine("Files: $fileCount")
                    }
                }

                // A root directory has no parent, so this line is left out for it.
                file.parentFile?.let { parent ->
                    appendLine("Parent: ${parent.absolutePath}")
                }
                appendLine("Hidden: ${file.isHidden()}")
            }

            // trim drops the newline that appendLine leaves after the last field.
            ToolSuccess(result = info.trim())
        } catch (e: Exception) {
            ToolFailure(error = "Failed to get file info: ${e.message}")
        }
    }

    companion object {
        // Tool variants: reading the first or last lines of a file, or describing a file
        private const val HEAD_TAIL = 0
        private const val FILE_INFO = 1
    }
}
