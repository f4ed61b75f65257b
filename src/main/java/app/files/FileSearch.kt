/*
 * Searches a directory tree for lines matching a pattern, ignoring case, and returns SearchMatch
 * hits up to one shared limit. searchFiles walks regular files, keeps those passing the file-name
 * regex and the optional predicate, and hands each to searchFileLines with the count already
 * gathered. searchFileLines skips unreadable or binary files. Patterns without regex
 * metacharacters are matched as substrings; other patterns are compiled as regexes. With context
 * requested, the whole file is read so neighbouring lines can be attached; otherwise lines are
 * streamed.
 */
package app.files

import java.io.File
import java.io.FileInputStream

object FileSearch {

    /**
     * Regex metacharacters; "foo.bar" contains '.', so it is compiled as a regex where '.' matches
     * any character.
     */
    private val SPECIAL_CHARACTERS = setOf(
        '\\', '.', '+', '*', '?', '[', ']', '(', ')', '{', '}', '|', '^', '$'
    )

    internal fun isPlainText(pattern: String): Boolean =
        pattern.none { it in SPECIAL_CHARACTERS }

    /** Walk a directory tree and return all matching lines as [SearchMatch] items. */
    fun searchFiles(
        dir: File,
        pattern: String,
        externalRoot: File,
        contextLines: Int,
        maxResults: Int,
        regex: Regex?,
        nameFilter: ((File) -> Boolean)?
    ): List<SearchMatch> {
        val results = mutableListOf<SearchMatch>()

        // A null regex keeps every file; a non-null one must match the whole file name, not just
        // part of it.
        dir.walk()
            .filter(IS_FILE)
            .filter { regex?.matches(it.name) ?: true }
            .filter { nameFilter?.invoke(it) != false }
            .forEach { file ->
                if (results.size < maxResults) {
                    // Reported paths are relative to externalRoot, not dir; externalRoot /a and
                    // file /a/b/c.txt give b/c.txt.
                    val rel = file.relativeTo(externalRoot).path
                    results += searchFileLines(file, pattern, rel, contextLines, maxResults, results.size)
                }
            }
        return results
    }

    /** Search a single file's lines and return matches with surrounding context. */
    fun searchFileLines(
        file: File,
        pattern: String,
        relativePath: String,
        contextLines: Int,
        maxRemaining: Int,
        currentSize: Int
    ): List<SearchMatch> {
        // Only the first 512 bytes are probed; on an empty file read returns -1, so the NUL test
        // is skipped.
        val buf = ByteArray(512)
        val n = try {
            FileInputStream(file).use { it.read(buf) }
        } catch (e: Exception) { return emptyList() }
        // A NUL byte in the first 512 bytes marks the file as binary
        if (n > 0 && buf.take(n).any { it.toInt() == 0 }) return emptyList()

        val matches = mutableListOf<SearchMatch>()
        // The budget left for this file; maxRemaining 50 with currentSize 48 allows 2 more
        // matches.
        var remaining = maxRemaining - currentSize
        if (remaining <= 0) return emptyList()

        if (contextLines > 0) {
            val fileLines = try {
                file.readLines()
            } catch (e: Exception) { return emptyList() }
            val plainText = isPlainText(pattern)
            // If the regex fails to compile, the file yields no matches rather than an error.
            val regex2 = if (!plainText) {
                try {
                    Regex(pattern, RegexOption.IGNORE_CASE)
                } catch (e: Exception) { return emptyList() }
            } else null
            fileLines.forEachIndexed { idx, line ->
                if (matches.size >= remaining) return@forEachIndexed
                val isMatch = if (plainText) {
                    line.contains(pattern, ignoreCase = true)
                } else {
                    regex2!!.containsMatchIn(line)
                }
                if (isMatch) {
                    val start = maxOf(0, idx - contextLines)
                    val end = minOf(fileLines.lastIndex, idx + contextLines)
                    val ctxBefore = if (start < idx) fileLines.subList(start, idx) else emptyList()
                    val ctxAfter = if (idx < end) fileLines.subList(idx + 1, end + 1) else emptyList()
                    matches.add(
                        SearchMatch(
                            relativePath = relativePath,
                            lineNumber = idx + 1,
                            line = line,
                            contextBefore = ctxBefore,
                            contextAfter = ctxAfter
                        )
                    )
                }
            }
            return matches
        }

        // No context requested — stream the file line by line
        val plainText = isPlainText(pattern)
        val regex = if (!plainText) {
            try {
                Regex(pattern, RegexOption.IGNORE_CASE)
            } catch (e: Exception) { return emptyList() }
        } else null
        var lineNumber = 0
        try {
            // Reads lazily, so large files are not held in memory; lines after the budget is used
            // up are still read but ignored.
            file.forEachLine { line ->
                lineNumber++
                if (remaining <= 0) return@forEachLine
                val isMatch = if (plainText) {
                    line.contains(pattern, ignoreCase = true)
                } else {
                    regex!!.containsMatchIn(line)
                }

                if (isMatch) {
                    matches.add(
                        SearchMatch(
                            relativePath = relativePath,
                            lineNumber = lineNumber,
                            line = line,
                            contextBefore = emptyList(),
                            contextAfter = emptyList()
                        )
                    )
                    remaining--
                }
            }
        } catch (e: Exception) { }

        return matches
    }
}
