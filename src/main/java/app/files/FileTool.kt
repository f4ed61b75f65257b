/*
 * Exposes eight file operations on app storage (append, copy, delete, edit, grep, move, search and
 * write) as one tool type, where the integer op picks the name, description, JSON parameter schema
 * and the branch that execute runs. Each branch first passes the caller's relative paths to
 * fileResolver.resolveFile. It returns the ErrorResult failure unchanged, or works on the File
 * carried by OkResult. File I/O inside each branch's try block is wrapped so exceptions come back
 * as ToolFailure messages, not thrown. Delete asks the execution context's permission manager for
 * consent unless confirm is true. Edit falls back to a fuzzy line-by-line diff when the exact text
 * is absent. Search checks every entry of a directory before descending into its subdirectories,
 * and stops once the limit is reached.
 */
package app.files

import android.content.Context
import android.util.Log
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * File tools that share one implementation. [op] selects the tool:
 * 0 append_file, 1 copy_file, 2 delete_file, 3 edit_file, 4 file_grep,
 * 5 move_file, 6 search_files, 7 write_file.
 */
class FileTool(
    context: Context,
    private val op: Int
) : ToolDefinition2 {

    /**
     * Any op value not listed here, including 0, gets the name append_file.
     */
    override val name: String = when (op) {
        7 -> "write_file"
        1 -> "copy_file"
        2 -> "delete_file"
        3 -> "edit_file"
        4 -> "file_grep"
        5 -> "move_file"
        6 -> "search_files"
        else -> "append_file"
    }

    /**
     * The texts mix English and Chinese. The append text tells callers to use append_file when
     * adding content without touching what is already in the file.
     */
    override val description: String = when (op) {
        7 -> "Write content to a file in app storage. Parent directories are created automatically. Path is relative to app data directory. "
        1 -> "拷贝文件或者目录"
        2 -> "删除文件或目录。首次删除时需要用户确认，可使用 confirm=true 跳过确认。"
        3 -> "Edit a file by replacing old_text with new_text. The old_text must match exactly. Path is relative to app data directory."
        4 -> "Search for lines matching a pattern (plain text or regex, case-insensitive) in a file or directory. Path is relative to app data directory. Defaults to '.' (root)."
        5 -> "Move or rename a file within app storage. Both source and destination are relative paths to app data directory."
        6 -> "搜索文件，支持按文件名、文件类型、文件夹路径、创建时间范围等条件筛选"
        else -> "Append content to a file in app storage. Parent directories are created automatically. Path is relative to app data directory. 如果只是在文件中添加内容，不影响原来内容，需要使用这个append_file工具"
    }

    /**
     * Each branch builds a JSON Schema object. The search_files schema has no required list, so
     * every filter is optional. The else schema has the same fields as write_file's.
     */
    override val parameters: JsonObject = when (op) {
        6 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("filename") {
                    put("type", "string")
                    put("description", "文件名（支持模糊匹配，如 'report*' 或 '*photo*'）")
                }
                putJsonObject("fileType") {
                    put("type", "string")
                    put("description", "文件类型：文件或文件夹")
                    put("enum", buildJsonArray {
                        add(JsonPrimitive("file"))
                        add(JsonPrimitive("directory"))
                    })
                }
                putJsonObject("folderPath") {
                    put("type", "string")
                    put("description", "搜索的文件夹路径")
                }
                putJsonObject("createdAfter") {
                    put("type", "string")
                    put("description", "创建时间晚于（格式：yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）")
                }
                putJsonObject("createdBefore") {
                    put("type", "string")
                    put("description", "创建时间早于（格式：yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）")
                }
                putJsonObject("modifiedAfter") {
                    put("type", "string")
                    put("description", "修改时间晚于（格式：yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）")
                }
                putJsonObject("modifiedBefore") {
                    put("type", "string")
                    put("description", "修改时间早于（格式：yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）")
                }
                putJsonObject("minSize") {
                    put("type", "integer")
                    put("description", "最小文件大小（字节）")
                }
                putJsonObject("maxSize") {
                    put("type", "integer")
                    put("description", "最大文件大小（字节）")
                }
                putJsonObject("recursive") {
                    put("type", "boolean")
                    put("description", "是否递归搜索子文件夹")
                }
                // execute clamps this to 1..1000 and uses 100 when it is absent or not a number.
                putJsonObject("limit") {
                    put("type", "integer")
                    put("description", "最大返回结果数量")
                }
            }
        }
        7 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "Relative file path, e.g. 'prompts/osagent_prompt.txt'")
                }
                putJsonObject("content") {
                    put("type", "string")
                    put("description", "Content to write to the file")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("path"))
                add(JsonPrimitive("content"))
            }
        }
        1 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("source") {
                    put("type", "string")
                    put("description", "源路径")
                }
                putJsonObject("destination") {
                    put("type", "string")
                    put("description", "目标路径")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("source"))
                add(JsonPrimitive("destination"))
            }
        }
        2 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "文件或目录路径")
                }
                // When confirm is absent or not a boolean, execute treats it as false and asks for
                // consent.
                putJsonObject("confirm") {
                    put("type", "boolean")
                    put("description", "是否跳过用户确认（默认：false）")
                    put("default", false)
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("path"))
            }
        }
        3 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "Relative file path to edit")
                }
                putJsonObject("old_text") {
                    put("type", "string")
                    put("description", "The exact text to find and replace")
                }
                putJsonObject("new_text") {
                    put("type", "string")
                    put("description", "The text to replace with")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("path"))
                add(JsonPrimitive("old_text"))
                add(JsonPrimitive("new_text"))
            }
        }
        4 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("pattern") {
                    put("type", "string")
                    put("description", "Search pattern. Plain text uses fast indexOf; regex patterns (with *, [, ( etc.) use regex engine.")
                }
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "Relative path to a file or directory. Defaults to '.' (app data root)")
                }
                putJsonObject("glob") {
                    put("type", "string")
                    put("description", "Filename filter pattern (e.g. '*.kt', '*.md'). Only search files matching this pattern.")
                }
                // execute clamps this to 0..10, so a request for 50 context lines yields 10.
                putJsonObject("context_lines") {
                    put("type", "integer")
                    put("description", "Number of context lines before and after each match (default: 0)")
                }
                // execute clamps this to 1..200, so 0 or a negative value becomes 1.
                putJsonObject("max_results") {
                    put("type", "integer")
                    put("description", "Maximum matches to return (default: 50)")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("pattern"))
            }
        }
        5 -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("source") {
                    put("type", "string")
                    put("description", "Source relative file path")
                }
                putJsonObject("destination") {
                    put("type", "string")
                    put("description", "Destination relative file path")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("source"))
                add(JsonPrimitive("destination"))
            }
        }
        else -> buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "Relative file path, e.g. 'prompts/osagent_prompt.txt'")
                }
                putJsonObject("content") {
                    put("type", "string")
                    put("description", "Content to write to the file")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("path"))
                add(JsonPrimitive("content"))
            }
        }
    }

    /**
     * Every branch resolves its paths through this one object. Grep and search also read its
     * appStorageRoot, which may be null and then produces a failure.
     */
    private val fileResolver = ExternalPathChecker(context)

    override val id: String? = null
    override val tags: List<String> = emptyList()
    override val isAvailable: Boolean = false
    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT
    /**
     * A getter that returns description, so the title always reads the same as the description
     * text.
     */
    override val title: String get() = description

    override suspend fun execute(
        params: JsonObject,
        executionContext: ExecutionContext
    ): ToolResult { return when (op) {
        // Search_files has its own helper. The other ops are handled inline below, each returning
        // early with a ToolFailure when a required argument is missing.
        6 -> searchFiles(params, executionContext)
        0 -> {
            val path = ChatUiHelpers.extractStringArgument(params, "path") ?: return ToolFailure("path cannot be empty")
            // A missing content value becomes an empty string, so appending nothing still succeeds
            // and reports 0 characters.
            val content = params["content"]?.let { it.jsonPrimitive.content } ?: ""
            val checker = fileResolver.resolveFile(path, writable = true)
            val file = when (checker) {
                is ErrorResult -> return checker.failure
                is OkResult -> checker.file
            }

            try {
                // Parent directories are created first, because appendText cannot create a file
                // inside a directory that does not exist yet.
                file.parentFile?.mkdirs()
                file.appendText(content)
                // The character count is content.length, which counts UTF-16 code units, not bytes
                // written.
                ToolSuccess("File appended successfully: $path (${content.length} characters)")
            } catch (e: Exception) {
                ToolFailure("Failed to append file: ${e.message}")
            }
        }
        1 -> {
            val source = ChatUiHelpers.extractStringArgument(params, "source") ?: return ToolFailure("source is required")
            val destination = ChatUiHelpers.extractStringArgument(params, "destination") ?: return ToolFailure("destination is required")
            // The source is resolved without the writable flag and must exist before the
            // destination is resolved with writable set to true.
            val sourceFile = when (val result = fileResolver.resolveFile(source, "source", false)) {
                is ErrorResult -> return result.failure
                is OkResult -> result.file
            }
            if (!sourceFile.exists()) return ToolFailure("Source not found: $source")
            val destFile = when (val result = fileResolver.resolveFile(destination, "destination", true)) {
                is ErrorResult -> return result.failure
                is OkResult -> result.file
            }
            try {
                // Copying a directory merges it into the destination when that destination already
                // exists. A file that exists at the destination is truncated and overwritten.
                if (sourceFile.isDirectory) {
                    // The count includes regular files only. Directories that were created are not
                    // counted.
                    val count = copyDirectory(sourceFile, destFile)
                    ToolSuccess("Copied directory: $source -> $destination ($count files copied)")
                } else {
                    copyFile(sourceFile, destFile)
                    ToolSuccess("Copied file: $source -> $destination")
                }
            } catch (e: Exception) {
                ToolFailure("Failed to copy: ${e.message}")
            }
        }
        2 -> {
            val path = ChatUiHelpers.extractStringArgument(params, "path") ?: return ToolFailure("path cannot be empty")
            // booleanOrNull also accepts the string "true", so a quoted value still skips the
            // consent request.
            val confirm = params["confirm"]?.let { it.jsonPrimitive.booleanOrNull } ?: false
            val checker = fileResolver.resolveFile(path, writable = true)
            val file = when (checker) {
                is ErrorResult -> return checker.failure
                is OkResult -> checker.file
            }
            if (!file.exists()) return ToolFailure("File not found: $path")
            if (!confirm) {
                // The consent text shows either how many regular files sit under a directory (from
                // countFiles) or the size of a single file.
                val details = if (file.isDirectory) {
                    "目录: $path\n包含 ${countFiles(file)} 个文件和子目录\n此操作不可撤销！"
                } else {
                    val size = file.length()
                    val sizeStr = when {
                        // The unit tiers are binary: 1536 bytes shows as "1.50 KB" and 1572864
                        // bytes as "1.50 MB". format uses the default locale, so the decimal
                        // separator can change with it.
                        size >= 1_073_741_824 -> "%.2f GB".format(size / 1_073_741_824.0)
                        size >= 1_048_576 -> "%.2f MB".format(size / 1_048_576.0)
                        size >= 1024 -> "%.2f KB".format(size / 1024.0)
                        else -> "$size bytes"
                    }
                    "文件: $path\n大小: $sizeStr\n此操作不可撤销！"
                }
                // Deletion goes ahead only when this consent call returns true. Otherwise the tool
                // reports that the user cancelled.
                val consent = executionContext.permissionManager.requestConsent("删除文件", details)
                if (!consent) return ToolFailure("用户取消了删除操作")
            }
            try {
                if (file.isDirectory) {
                    // The directory is emptied from the deepest level up before it is removed
                    // itself.
                    val count = deleteRecursively(file)
                    ToolSuccess("Deleted directory: $path ($count files removed)")
                } else {
                    // File.delete reports failure by returning false, not by throwing, so that
                    // case is checked here explicitly.
                    if (file.delete()) ToolSuccess("Deleted: $path") else ToolFailure("Failed to delete: $path")
                }
            } catch (e: Exception) {
                ToolFailure("Failed to delete: ${e.message}")
            }
        }
        3 -> {
            // Edit requires all three arguments, and the identical-text check rejects a no-op
            // before the file is read.
            val path = ChatUiHelpers.extractStringArgument(params, "path") ?: return ToolFailure("path cannot be empty")
            val oldText = ChatUiHelpers.extractStringArgument(params, "old_text") ?: return ToolFailure("old_text cannot be empty")
            val newText = ChatUiHelpers.extractStringArgument(params, "new_text") ?: return ToolFailure("new_text cannot be empty")
            if (oldText == newText) return ToolFailure("old_text and new_text are identical")
            val checker = fileResolver.resolveFile(path, writable = true)
            val file = when (checker) {
                is ErrorResult -> return checker.failure
                is OkResult -> checker.file
            }
            if (!file.exists()) return ToolFailure("File not found: $path")
            try {
                val content = file.readText()
                // When the exact text is absent, the error carries the closest matching block of
                // lines as a diff, so the caller can correct its old_text.
                if (!content.contains(oldText)) {
                    return buildMismatchError(oldText, content, path)
                }
                // Counts non-overlapping occurrences by restarting the search just past each hit.
                // In "aaa" with old_text "aa", the search finds index 0, restarts at 2 and stops,
                // giving 1.
                var count = 0
                var index = 0
                while (true) {
                    val found = content.indexOf(oldText, index)
                    if (found < 0) break
                    count++
                    index = found + oldText.length
                }
                // The edit is applied only when old_text occurs exactly once, so a replacement can
                // never land on the wrong copy of repeated text.
                if (count > 1) {
                    return ToolFailure("old_text appears $count times in $path. Please provide more surrounding context to make it unique.")
                }
                // This String overload of replaceFirst matches literally, so regex characters in
                // old_text and "$" in new_text are not interpreted.
                val newContent = content.replaceFirst(oldText, newText)
                // writeText replaces the whole file with the edited content.
                file.writeText(newContent)
                ToolSuccess("Successfully edited $path")
            } catch (e: Exception) {
                ToolFailure("Failed to edit file: ${e.message}")
            }
        }
        4 -> {
            val pattern = ChatUiHelpers.extractStringArgument(params, "pattern") ?: return ToolFailure("pattern cannot be empty")
            val relativePath = ChatUiHelpers.extractStringArgument(params, "path") ?: "."
            // Patterns that FileSearch does not treat as plain text are compiled once here, so a
            // bad regex fails with a clear message before any file is read.
            if (!FileSearch.isPlainText(pattern)) {
                try { Pattern.compile(pattern) } catch (e: Exception) {
                    return ToolFailure("Invalid regex pattern: ${e.message}")
                }
            }
            // A blank glob becomes null, which means no filename filter is applied.
            val glob = params["glob"]?.let { it.jsonPrimitive.content }?.trim()?.ifEmpty { null }
            val contextLines = (params["context_lines"]?.let { it.jsonPrimitive.intOrNull } ?: 0).coerceIn(0, 10)
            val maxResults = (params["max_results"]?.let { it.jsonPrimitive.intOrNull } ?: 50).coerceIn(1, 200)

            // Turns the glob into an anchored, case-insensitive regex. "*.kt" becomes "^.*\.kt$",
            // so "Main.KT" matches and "Main.kts" does not. Characters other than *, ? and . are
            // escaped one by one.
            val globRegex = glob?.let {
                val rx = buildString {
                    append("^")
                    for (ch in it) {
                        when (ch) {
                            '*' -> append(".*")
                            '?' -> append(".")
                            '.' -> append("\\.")
                            else -> append(Regex.escape(ch.toString()))
                        }
                    }
                    append("$")
                }
                Regex(rx, RegexOption.IGNORE_CASE)
            }

            // Called without a label or writable flag, so the default arguments of resolveFile
            // apply.
            val checker = fileResolver.resolveFile(relativePath)
            val root: File = when (checker) {
                is ErrorResult -> return checker.failure
                is OkResult -> checker.file
            }
            if (!root.exists()) return ToolFailure("Path not found: $relativePath")
            val appStorageRoot = fileResolver.appStorageRoot ?: return ToolFailure("External storage is not available")

            val results = when {
                root.isFile -> {
                    // For a single file, the reported path is made relative to the storage root so
                    // it looks the same as paths from a directory search.
                    val relPath = root.relativeTo(appStorageRoot).path
                    FileSearch.searchFileLines(root, pattern, relPath, contextLines, maxResults, 0)
                }
                root.isDirectory -> {
                    // Directory searches pass the storage root so each match carries a path
                    // relative to it, plus the optional glob filter.
                    FileSearch.searchFiles(root, pattern, appStorageRoot, contextLines, maxResults, globRegex, null)
                }
                else -> return ToolFailure("Path is neither a file nor a directory: $relativePath")
            }

            if (results.isEmpty()) {
                ToolSuccess("No matches found for pattern: $pattern")
            } else {
                val output = if (results.isEmpty()) "" else {
                    val sb = StringBuilder()
                    for (m in results) {
                        if (contextLines > 0) {
                            val rp = m.relativePath; val ln = m.lineNumber
                            for ((i, line) in m.contextBefore.withIndex())
                                sb.appendLine("  $rp:${ln - m.contextBefore.size + i}: $line")
                            sb.appendLine("> $rp:$ln: ${m.line}")
                            for ((i, line) in m.contextAfter.withIndex())
                                sb.appendLine("  $rp:${ln + 1 + i}: $line")
                            sb.appendLine("--")
                        } else {
                            sb.appendLine("${m.relativePath}:${m.lineNumber}:${m.line}")
                        }
                    }
                    sb.toString().trimEnd()
                }
                // The note appears whenever the count reaches maxResults, so exactly maxResults
                // matches also shows it.
                val truncated = if (results.size >= maxResults)
                    "\n[Results truncated at $maxResults matches]" else ""
                ToolSuccess(output + truncated)
            }
        }
        5 -> {
            val source = ChatUiHelpers.extractStringArgument(params, "source") ?: return ToolFailure("source cannot be empty")
            val destination = ChatUiHelpers.extractStringArgument(params, "destination") ?: return ToolFailure("destination cannot be empty")
            // Both paths are resolved with writable set to true, since a move changes the source
            // location as well as the destination.
            val src = when (val result = fileResolver.resolveFile(source, "source", true)) {
                is ErrorResult -> return result.failure
                is OkResult -> result.file
            }
            val dst = when (val result = fileResolver.resolveFile(destination, "destination", true)) {
                is ErrorResult -> return result.failure
                is OkResult -> result.file
            }
            if (!src.exists()) return ToolFailure("Source file not found: $source")
            // An existing destination is refused, so a move never overwrites a file.
            if (dst.exists()) return ToolFailure("Destination already exists: $destination")
            try {
                // Parent directories of the destination are created first so a move into a new
                // folder can succeed.
                dst.parentFile?.mkdirs()
                // renameTo reports failure by returning false, and that becomes a ToolFailure with
                // both paths in it.
                if (src.renameTo(dst)) {
                    ToolSuccess("File moved: $source -> $destination")
                } else {
                    ToolFailure("Failed to move file: $source -> $destination")
                }
            } catch (e: Exception) {
                ToolFailure("Failed to move file: ${e.message}")
            }
        }
        else -> {
            // Write branch, reached for op 7. Unlike append, it refuses empty content. The message
            // suggests staying under 5000 characters and adding the rest in pieces with
            // append_file.
            val path = ChatUiHelpers.extractStringArgument(params, "path") ?: return ToolFailure("path cannot be empty")
            val content = params["content"]?.let { it.jsonPrimitive.content } ?: ""
            if (content.isEmpty()) {
                return ToolFailure("Failed to write file: content is empty. 可能写入内容过长，考虑减少到5000字符内，然后使用append_file分段追加写入")
            }
            val checker = fileResolver.resolveFile(path, writable = true)
            val file = when (checker) {
                is ErrorResult -> return checker.failure
                is OkResult -> checker.file
            }

            try {
                file.parentFile?.mkdirs()
                // writeText truncates any existing file, so the previous contents are replaced
                // entirely.
                file.writeText(content)
                // Writes under memory/ and to MEMORY.md are logged with their path and length
                // only, never their content.
                if (path.startsWith("memory/") || path == "MEMORY.md") {
                    Log.i("MemoryWrite", "write_file path=\"$path\" size=${content.length}")
                }
                ToolSuccess("File written successfully: $path (${content.length} characters)")
            } catch (e: Exception) {
                ToolFailure("Failed to write file: ${e.message}")
            }
        }
    }
    }

    // ===== copy helpers =====

    private fun copyDirectory(src: File, dest: File): Int {
        // Creates the destination directory, then recurses into child directories. It returns the
        // number of regular files copied across the whole tree. When listFiles returns null, that
        // directory adds nothing to the count.
        if (!dest.exists()) dest.mkdirs()
        var count = 0
        src.listFiles()?.forEach { file ->
            val destFile = File(dest, file.name)
            if (file.isDirectory) {
                count += copyDirectory(file, destFile)
            } else {
                copyFile(file, destFile)
                count++
            }
        }
        return count
    }

    private fun copyFile(src: File, dest: File) {
        dest.parentFile?.mkdirs()
        // Both streams are closed by use, the output before the input. FileOutputStream truncates
        // any existing destination file before the bytes are copied.
        FileInputStream(src).use { input -> FileOutputStream(dest).use { output -> input.copyTo(output) } }
    }

    // ===== delete helpers =====

    private fun deleteRecursively(dir: File): Int {
        // Children are removed before the directory itself, because File.delete cannot remove a
        // directory that is not empty. The count goes up for every regular file whether or not its
        // delete call succeeded, and the result of the final directory delete is ignored.
        var count = 0
        dir.listFiles()?.forEach { file ->
            if (file.isDirectory) count += deleteRecursively(file) else { file.delete(); count++ }
        }
        dir.delete(); return count
    }

    /**
     * A directory adds the count of its contents but not itself, so a folder holding two files and
     * an empty subfolder counts as 2. An unreadable directory counts as 0.
     */
    private fun countFiles(dir: File): Int = dir.listFiles()?.sumOf { if (it.isDirectory) countFiles(it) else 1 } ?: 0

    // ===== edit helpers =====

    private fun buildMismatchError(oldText: String, fileContent: String, path: String): ToolFailure {
        // Slides a window the height of old_text over the file's lines, scores each position with
        // lineSimilarity and keeps the first highest score. It then renders a positional diff of
        // that window against old_text.
        val fileLines = fileContent.lines()
        val oldLines = oldText.lines()
        if (fileLines.isEmpty() || oldLines.isEmpty()) {
            return ToolFailure("old_text not found in $path. The file may be empty or the text does not exist.")
        }
        val windowSize = oldLines.size
        // With a 10-line file and a 3-line old_text, the window starts at 0..7, giving 8
        // positions. When old_text has more lines than the file, coerceAtLeast(1) leaves one
        // window holding the whole file.
        val searchRegion = (0 until (fileLines.size - windowSize + 1).coerceAtLeast(1))
        var bestScore = 0.0
        var bestStart = 0
        for (start in searchRegion) {
            val windowLines = fileLines.subList(start, minOf(start + windowSize, fileLines.size))
            val score = lineSimilarity(oldLines, windowLines)
            // The strict comparison keeps the earliest window when scores tie.
            if (score > bestScore) { bestScore = score; bestStart = start }
        }
        // Only a best score above one half produces a diff. For example, 3 of 4 lines alike gives
        // 0.75, reported as 75%.
        if (bestScore <= 0.5) {
            return ToolFailure("old_text not found in $path. No similar text found. Verify the file content with read_file first.")
        }
        val windowLines = fileLines.subList(bestStart, minOf(bestStart + windowSize, fileLines.size))
        val lineNum = bestStart + 1
        val diffOutput = buildString {
            appendLine("--- old_text (provided)")
            appendLine("+++ $path (actual, line $lineNum)")
            // Lines are paired by position. Equal lines print with a space, extra file lines with
            // "+", extra old_text lines with "-", and differing pairs as a "-" and "+" pair.
            val maxLen = maxOf(oldLines.size, windowLines.size)
            for (i in 0 until maxLen) {
                val oldL = oldLines.getOrNull(i)
                val newL = windowLines.getOrNull(i)
                when {
                    // This compares untrimmed text, so lines that lineSimilarity counted as alike
                    // still appear here as a "-"/"+" pair.
                    oldL == newL -> appendLine(" $oldL")
                    oldL == null -> appendLine("+$newL")
                    newL == null -> appendLine("-${oldL}")
                    else -> { appendLine("-${oldL}"); appendLine("+${newL}") }
                }
            }
        }.trimEnd()
        return ToolFailure("old_text not found in $path.\nBest match (${(bestScore * 100).toInt()}% similar) at line $lineNum:\n$diffOutput")
    }

    // Share of line pairs (by position) that match after trimming or are at least 60% alike.
    private fun lineSimilarity(oldLines: List<String>, windowLines: List<String>): Double {
        if (oldLines.isEmpty() && windowLines.isEmpty()) return 1.0
        if (oldLines.isEmpty() || windowLines.isEmpty()) return 0.0
        // Dividing by the longer length means unpaired lines on either side lower the score. Three
        // matching pairs out of 3 old lines against 4 window lines give 0.75.
        val maxLen = maxOf(oldLines.size, windowLines.size)
        val minLen = minOf(oldLines.size, windowLines.size)
        var matches = 0
        for (i in 0 until minLen) {
            val left = oldLines[i].trim()
            val right = windowLines[i].trim()
            if (left == right) {
                matches++
            } else if (left.isNotEmpty() && right.isNotEmpty()) {
                val common = longestCommonSubsequence(left, right)
                // This ratio is a Dice-style measure over the LCS. "val x = 1" and "val x = 2"
                // share 8 of 9 characters, so 16 / 18 ≈ 0.89 and the pair counts as a match.
                if (common * 2.0 / (right.length + left.length) > 0.6) matches++
            }
        }
        return matches.toDouble() / maxLen
    }

    // Longest common subsequence length; lines longer than 500 characters count as 0.
    private fun longestCommonSubsequence(first: String, second: String): Int {
        // The length cap keeps the table at most 501 by 501 entries, however long the lines are.
        if (first.length > 500 || second.length > 500) return 0
        // table[i][j] holds the LCS length of the first i characters of first and the first j of
        // second. Row 0 and column 0 stay 0. For "abc" and "ac" the result is 2.
        val table = Array(first.length + 1) { IntArray(second.length + 1) }
        for (i in 1..first.length) {
            for (j in 1..second.length) {
                table[i][j] = if (first[i - 1] == second[j - 1]) table[i - 1][j - 1] + 1
                else maxOf(table[i - 1][j], table[i][j - 1])
            }
        }
        return table[first.length][second.length]
    }

    // ===== search helpers =====

    private suspend fun searchFiles(params: JsonObject, executionContext: ExecutionContext): ToolResult {
        // Every value is read as the primitive's string content, so numbers and booleans given as
        // strings are accepted as well. Any exception during the walk becomes a single
        // ToolFailure.
        return try {
            val filename = params["filename"]?.let { it.jsonPrimitive.content }
            val fileType = params["fileType"]?.let { it.jsonPrimitive.content }
            val folderPath = params["folderPath"]?.let { it.jsonPrimitive.content }
            val createdAfterStr = params["createdAfter"]?.let { it.jsonPrimitive.content }
            val createdBeforeStr = params["createdBefore"]?.let { it.jsonPrimitive.content }
            val modifiedAfterStr = params["modifiedAfter"]?.let { it.jsonPrimitive.content }
            val modifiedBeforeStr = params["modifiedBefore"]?.let { it.jsonPrimitive.content }
            // A size value that is not a whole number parses to null, which means that size bound
            // is not applied.
            val minSize = params["minSize"]?.let { it.jsonPrimitive.content }?.toLongOrNull()
            val maxSize = params["maxSize"]?.let { it.jsonPrimitive.content }?.toLongOrNull()
            // recursive defaults to true. toBoolean treats only "true" (in any case) as true, so
            // any other value turns recursion off.
            val recursive = params["recursive"]?.let { it.jsonPrimitive.content }?.toBoolean() ?: true
            // The limit is clamped to 1..1000 and defaults to 100.
            val limit = params["limit"]?.let { it.jsonPrimitive.content }?.toIntOrNull()
                ?.coerceIn(1, 1000) ?: 100

            // A date string that neither format can parse becomes null, and that bound is then
            // skipped instead of causing a failure.
            val createdAfter = createdAfterStr?.let { parseDateToMillis(it) }
            val createdBefore = createdBeforeStr?.let { parseDateToMillis(it) }
            val modifiedAfter = modifiedAfterStr?.let { parseDateToMillis(it) }
            val modifiedBefore = modifiedBeforeStr?.let { parseDateToMillis(it) }

            // An explicit folder is resolved without the writable flag. Without one, the search
            // starts at the storage root.
            val searchDir = if (folderPath != null) {
                when (val result = fileResolver.resolveFile(folderPath, "folderPath", false)) {
                    is ErrorResult -> return result.failure
                    is OkResult -> result.file
                }
            } else {
                fileResolver.appStorageRoot ?: return ToolFailure("External storage is not available")
            }

            if (!searchDir.exists()) return ToolFailure("Search directory not found: ${searchDir.absolutePath}")
            if (!searchDir.isDirectory) return ToolFailure("Search path is not a directory: ${searchDir.absolutePath}")

            val results = ArrayList<File>()
            // Results are gathered into this list in place, and the walk stops adding once the
            // limit is reached.
            collectMatchingFiles(
                searchDir, filename, fileType,
                createdAfter, createdBefore,
                modifiedAfter, modifiedBefore,
                minSize, maxSize,
                recursive, limit, results
            )

            if (results.isEmpty()) {
                ToolSuccess("No files found matching the search criteria")
            } else {
                ToolSuccess(formatFileList(searchDir.absolutePath, results))
            }
        } catch (e: Exception) {
            ToolFailure("Failed to search files: ${e.message}")
        }
    }

    private fun collectMatchingFiles(
        dir: File,
        namePattern: String?,
        fileType: String?,
        createdAfter: Long?,
        createdBefore: Long?,
        modifiedAfter: Long?,
        modifiedBefore: Long?,
        minSize: Long?,
        maxSize: Long?,
        recursive: Boolean,
        limit: Int,
        results: ArrayList<File>
    ) {
        // The limit is checked on entry and before each entry, so no call can push the list past
        // it. An unreadable directory (listFiles returning null) is skipped.
        if (results.size >= limit) return
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (results.size >= limit) break
            if (fileType != null) {
                val isDir = file.isDirectory
                if ((fileType == "file" && isDir) || (fileType == "directory" && !isDir)) continue
            }
            if (namePattern != null) {
                val name = file.name
                // A pattern containing "*" becomes a regex. "report*" turns into "report.*" and
                // matches "Report_final.pdf". Inside such a pattern, "?" matches one character.
                // Without "*", the name must equal the pattern exactly, ignoring case, and "?" is
                // literal.
                val matches = if (namePattern.contains("*")) {
                    val regex = namePattern.lowercase().split("*").joinToString(".*") { part ->
                        part.split("?").joinToString(".") { Regex.escape(it) }
                    }
                    name.lowercase().matches(Regex(regex))
                } else {
                    name.equals(namePattern, ignoreCase = true)
                }
                if (!matches) continue
            }
            // Each date bound is compared with File.lastModified in milliseconds, and a time equal
            // to the bound passes.
            if (createdAfter != null && file.lastModified() < createdAfter) continue
            if (createdBefore != null && file.lastModified() > createdBefore) continue
            if (modifiedAfter != null && file.lastModified() < modifiedAfter) continue
            if (modifiedBefore != null && file.lastModified() > modifiedBefore) continue
            // The size bounds use File.length and are inclusive at both ends.
            if (minSize != null && file.length() < minSize) continue
            if (maxSize != null && file.length() > maxSize) continue
            results.add(file)
        }
        // Subdirectories are walked after the current level is scanned, so entries nearer the
        // starting folder fill the limit first. Directories that failed the filters are still
        // searched.
        if (recursive) {
            for (file in files) {
                if (file.isDirectory && results.size < limit) {
                    collectMatchingFiles(file, namePattern, fileType, createdAfter, createdBefore,
                        modifiedAfter, modifiedBefore, minSize, maxSize, recursive, limit, results)
                }
            }
        }
    }

    /**
     * The datetime format is tried first. DateFormat.parse accepts a leading match and ignores the
     * rest, so trying the date-only format first would silently drop the time part. A date alone
     * resolves to local midnight in the default time zone. New formatters are built on every call,
     * so no instance is shared between calls.
     */
    private fun parseDateToMillis(dateStr: String): Long? {
        return try {
            val formats = listOf(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            )
            for (format in formats) {
                try {
                    val date = format.parse(dateStr)
                    if (date != null) return date.time
                } catch (e: Exception) { continue }
            }
            null
        } catch (e: Exception) { null }
    }

    private fun formatFileList(basePath: String, results: ArrayList<File>): String {
        // Paths are shown relative to the search directory by removing its absolute path and any
        // leading slash. Files use the same binary size tiers as delete, and directories show
        // "DIR". Entries are numbered from 1, and the trailing blank line is trimmed.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return buildString {
            appendLine("Found ${results.size} file(s):")
            appendLine()
            results.forEachIndexed { index, file ->
                val relativePath = file.absolutePath.removePrefix(basePath).trimStart('/')
                val size = if (file.isFile) {
                    val len = file.length()
                    when {
                        len >= 1_073_741_824 -> "%.2f GB".format(len / 1_073_741_824.0)
                        len >= 1_048_576 -> "%.2f MB".format(len / 1_048_576.0)
                        len >= 1024 -> "%.2f KB".format(len / 1024.0)
                        else -> "$len bytes"
                    }
                } else "DIR"
                val modified = sdf.format(Date(file.lastModified()))
                appendLine("${index + 1}. $relativePath")
                appendLine("   Type: ${if (file.isDirectory) "Directory" else "File"}")
                appendLine("   Size: $size")
                appendLine("   Modified: $modified")
                appendLine()
            }
        }.trim()
    }
}
