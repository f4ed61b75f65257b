/*
 * Offers a "read_file" tool that returns a text file from app storage as a string, described to
 * callers by a JSON schema with a required path and an optional byte limit. execute parses the
 * arguments and resolves the path through ExternalPathChecker. It then rejects missing paths,
 * non-files, files over the limit and blacklisted extensions before reading. Rejections and read
 * errors are returned as ToolFailure values.
 */
package app.files

import android.content.Context
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File

/**
 * 读取文件工具
 *
 * 读取文件内容，支持大文件截取
 */
class ReadFileTool(context: Context) : ToolDefinition2 {
    private val storage = ExternalPathChecker(context)

    override val id: String? = null
    override val name = "read_file"
    /**
     * This is a getter, so it reads description at call time even though description is declared
     * below.
     */
    override val title get() = description
    override val tags = emptyList<String>()
    override val isAvailable = true
    override val loadMode = app.tools3.ToolLoadMode.DEFAULT
    override val description = "Read the content of a file from app storage. Path is relative to app data directory (e.g., 'prompts/osagent_prompt.txt'). For large files, only the first portion is returned."

    // 二进制文件扩展名黑名单（需过滤的二进制文件）
    private val binaryExtensions = setOf(
        "pdf", "doc", "docx", "xls", "xlsx",
        "png", "jpg", "jpeg", "gif", "bmp",
        "zip", "rar", "exe", "dll", "so", "apk", "ipa"
    )

    /**
     * The 10 MB default advertised here matches the fallback used in execute.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {
            put("path", buildJsonObject {
                put("type", "string")
                put("description", "Relative file path, e.g. 'prompts/osagent_prompt.txt'")
            })
            put("maxSize", buildJsonObject {
                put("type", "integer")
                put("description", "Maximum bytes to read (default: 10MB)")
                put("default", 10 * 1024 * 1024)
            })
        })
        put("required", buildJsonArray {
            add(JsonPrimitive("path"))
        })
    }

    override suspend fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        val path = ChatUiHelpers.extractStringArgument(input, "path") ?: return ToolFailure("path cannot be empty", false)
        // A missing or non-integer maxSize such as "5.5" falls back to 10 * 1024 * 1024 =
        // 10,485,760 bytes, and a negative value makes every file fail the size check.
        val maxSize = (input["maxSize"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 10 * 1024 * 1024

        // ErrorResult already carries the failure to report, so it is returned unchanged.
        return when (val resolved = storage.resolveFile(path)) {
            is ErrorResult -> resolved.failure
            is OkResult -> {
                val file = resolved.file

                if (!file.exists()) {
                    return ToolFailure("File not found: $path", false)
                }
                if (!file.isFile) {
                    return ToolFailure("Not a file: $path", false)
                }

                // 大小检查
                if (file.length() > maxSize) {
                    // With the default limit, a 15,728,640-byte file reports "15.00 MB (limit:
                    // 10.00 MB)".
                    return ToolFailure("File too large: ${formatSize(file.length())} (limit: ${formatSize(maxSize.toLong())})", false)
                }

                // 真正的二进制文件过滤（检测扩展名黑名单）
                val ext = file.extension.lowercase()
                // The extension is lowercased first, so "Photo.PNG" is refused, while a file with
                // no extension passes.
                if (ext in binaryExtensions) {
                    return ToolFailure("Binary file type not supported for text reading: .$ext", false)
                }

                try {
                val content = readTruncated(file, maxSize)
                ToolSuccess(result = content)
                } catch (e: Exception) {
                    ToolFailure("Failed to read file: ${e.message}", false)
                }
            }
        }
    }

    /**
     * Picks the largest unit the value reaches, for example 1536 gives "1.50 KB". format uses the
     * default locale, so the decimal separator may differ.
     */
    private fun formatSize(bytes: Long): String = when {
        bytes >= 1024 * 1024 * 1024 -> "%.2f GB".format(bytes / (1024.0 * 1024 * 1024))
        bytes >= 1024 * 1024 -> "%.2f MB".format(bytes / (1024.0 * 1024))
        bytes >= 1024 -> "%.2f KB".format(bytes / 1024.0)
        else -> "$bytes bytes"
    }

    /**
     * 读取截断的文件内容
     */
    private fun readTruncated(file: File, maxSize: Int): String {
        val sb = StringBuilder()
        var bytesRead = 0L

        // useLines closes the reader when the loop ends or breaks, and lines arrive without their
        // terminators.
        file.bufferedReader().useLines { lines ->
            for (line in lines) {
                if (bytesRead >= maxSize) break

                // Counted in UTF-8, the same charset bufferedReader decodes with by default.
                val lineBytes = line.toByteArray().size.toLong()
                if (bytesRead + lineBytes <= maxSize) {
                    sb.appendLine(line)
                    bytesRead += lineBytes + 1 // +1 for newline
                } else {
                    // The line that would cross the limit is cut to the free remainder and ends
                    // the read; this branch leaves bytesRead unchanged.
                    val remaining = maxSize - bytesRead
                    if (remaining > 0) {
                        sb.append(line.substring(0, remaining.toInt()))
                    }
                    break
                }
            }
        }

        // The marker depends only on the whole-line count reaching maxSize.
        if (bytesRead >= maxSize) {
            sb.append("\n... [truncated due to size limit]")
        }

        return sb.toString()
    }
}
