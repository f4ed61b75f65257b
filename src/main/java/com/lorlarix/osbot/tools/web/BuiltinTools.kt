/*
 * Implements five agent tools in one class: URL fetching, sandboxed code execution, chat-history
 * search, memory-file access and a listing of saved React Native tools. Each public constructor
 * pairs a private tool index with the one dependency that tool needs and with its JSON parameter
 * schema. Name, description, group and execute all switch on that index, and every handler casts
 * the stored dependency back to the type its constructor accepted. url_fetch first asks the page
 * reader at the shared, runtime-changeable readerUrl and falls back to a direct fetch. Handlers
 * return plain text through ToolSuccess, and every failure is a ToolFailure with shouldRetry set
 * to false.
 */
package com.lorlarix.osbot.tools.web

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlin.math.exp
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import memory.MemoryFiles
import memory.MemoryManager
import memorysearch.MemoryHit
import app.agent2.MessageRepository
import app.rn.RNApp
import app.cloud.client.SandboxManager
import app.files.FileSearch as TextSearch
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess

/**
 * Built-in agent tools sharing one implementation, selected by [toolIndex]:
 * url_fetch, run_code, search_history, memory_search and list_rn_tools.
 *
 * **url_fetch pipeline:**
 *   1. Page reader: GET {readerUrl}{url} (default https://r.jina.ai/) → markdown（默认）
 *   2. Fallback: 直接 fetch + HTML 清洗（Jina 不可用时）
 *
 * **url_fetch parameters:**
 *   - url (required): The URL to fetch
 *   - max_length (optional, default 10000): Maximum characters to return
 *   - extract_mode (optional, default "markdown"): "markdown" | "text" | "raw"
 *     - markdown: Jina 提取的 markdown（可读性强）
 *     - text: 纯文本（直接 fetch 不走 Jina）
 *     - raw: 原始 HTML（不做清洗）
 */
class BuiltinTools private constructor(
    private val toolIndex: Int,
    private val dependency: Any,
    override val parameters: JsonObject,
) : ToolDefinition2 {

    /**
     * Each public constructor fixes both the index and the dependency type, so the casts inside
     * the handlers hold only because the primary constructor stays private.
     */
    constructor(sandboxManager: SandboxManager) : this(
        CODE_EXECUTION,
        sandboxManager,
        codeExecutionParameters(),
    )

    constructor(httpClient: HttpClient) : this(
        URL_FETCH,
        httpClient,
        urlFetchParameters(),
    )

    constructor(conversationRepository: MessageRepository) : this(
        SEARCH_HISTORY,
        conversationRepository,
        searchHistoryParameters(),
    )

    constructor(rnAppManager: RnApps) : this(
        LIST_RN_TOOLS,
        rnAppManager,
        listRnToolsParameters(),
    )

    constructor(memoryManager: MemoryManager) : this(
        MEMORY_SEARCH,
        memoryManager,
        memorySearchParameters(),
    )

    /**
     * Only run_code and list_rn_tools belong to a group; the other three tools report null.
     */
    val group: String?
        get() = when (toolIndex) {
            CODE_EXECUTION -> "code_execution"
            LIST_RN_TOOLS -> "react_native"
            else -> null
        }

    override val id: String? get() = null

    override val title: String get() = description

    override val tags: List<String> get() = emptyList()

    override val isAvailable: Boolean get() = false

    override val loadMode: ToolLoadMode
        get() = ToolLoadMode.DEFAULT

    val requiresConfirmation: Boolean
        get() = false

    val aliases: List<String>
        get() = emptyList()

    /**
     * The else branch stands for LIST_RN_TOOLS, the only index not listed; description and execute
     * use the same fallthrough.
     */
    override val name: String
        get() = when (toolIndex) {
            URL_FETCH -> "url_fetch"
            CODE_EXECUTION -> "run_code"
            SEARCH_HISTORY -> "search_history"
            MEMORY_SEARCH -> "memory_search"
            else -> "list_rn_tools"
        }

    override val description: String
        get() = when (toolIndex) {
            URL_FETCH -> "Fetch the content of a URL and return it as clean, readable text. " +
                    "Supports markdown, text, and raw output modes."
            CODE_EXECUTION -> "Execute Python, JavaScript, or Shell code in a cloud sandbox. " +
                    "Code runs in a secure Linux environment on remote servers. " +
                    "Use this when you need to run scripts, CLI tools (ffmpeg, curl, etc.), " +
                    "install packages (pip/npm), or perform computations that require a Linux environment."
            SEARCH_HISTORY -> "搜索历史记录：按关键词搜索历史聊天消息，用于查找过去讨论过的话题、决策或信息。返回匹配消息的摘要和 ID，可配合 load_message 查看完整内容。"
            MEMORY_SEARCH -> "Search, read, or list memory files. " +
                    "action='search': search memories by keyword and return matching content directly. " +
                    "action='read': read a specific memory file by path. " +
                    "action='list': list all memory files."
            else -> "List all saved React Native tools (mini apps) with their name, description, and status. " +
                    "\u5217\u51fa\u6240\u6709RN tools \u5c0f\u7a0b\u5e8f"
        }

    /**
     * Dispatches on the index fixed at construction, so an instance only ever runs the one tool it
     * was built for.
     */
    override suspend fun execute(input: JsonObject, ctx: ExecutionContext): ToolResult {
        return when (toolIndex) {
            URL_FETCH -> executeFetch(input)
            CODE_EXECUTION -> executeCode(input, ctx)
            SEARCH_HISTORY -> executeSearchHistory(input)
            MEMORY_SEARCH -> searchMemory(input, ctx)
            else -> executeListRnTools()
        }
    }

    private suspend fun executeFetch(input: JsonObject): ToolResult {
        // A missing url key or a non-string value both end here, before any network call is made.
        val url = input["url"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Parameter 'url' is required", shouldRetry = false)

        // Only the scheme prefix is checked, and the check is case-sensitive, so an upper-case
        // scheme is rejected.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return ToolFailure("Invalid URL: must start with http:// or https://", shouldRetry = false)
        }

        // An out-of-range value is clamped rather than rejected, for example 20 becomes 100 and
        // 80000 becomes 50000. A missing or non-integer value gives the default of 10000.
        val maxLength = input["max_length"]?.jsonPrimitive?.intOrNull?.coerceIn(100, 50000) ?: 10000
        val extractMode = input["extract_mode"]?.jsonPrimitive?.contentOrNull ?: "markdown"

        return try {
            // Any extract_mode other than raw or text, including an unknown string, takes the
            // markdown path through the page reader.
            val content = when (extractMode) {
                "raw" -> fetchPage(url, extractText = false)
                "text" -> fetchPage(url, extractText = true)
                else -> {
                    // Default: Jina Reader for clean markdown
                    // Fallback to direct fetch + HTML cleaning if Jina fails
                    fetchViaJina(url) ?: fetchPage(url, extractText = true)
                }
            }
            // The marker is appended after the cut, so a truncated result is longer than maxLength
            // by the marker's length.
            val truncated = if (content.length > maxLength) {
                content.substring(0, maxLength) + "\n\n[Content truncated...]"
            } else {
                content
            }
            // A page that yields only whitespace still counts as a success, with a message naming
            // the URL instead of an empty body.
            if (truncated.isBlank()) {
                ToolSuccess(
                    "No content could be extracted from: $url",
                )
            } else {
                ToolSuccess(truncated)
            }
        } catch (e: Exception) {
            // Any exception from the fetch or the HTML cleanup, such as a network error or a
            // timeout, becomes one failure message. Only the page reader's own errors are absorbed
            // earlier.
            ToolFailure(
                error = "Failed to fetch URL: ${e.message}",
                shouldRetry = false,
            )
        }
    }

    private suspend fun executeCode(
        input: JsonObject,
        ctx: ExecutionContext,
    ): ToolResult {
        // Both language and code must be present before the supported-language check runs.
        val language = input["language"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Parameter 'language' is required", shouldRetry = false)
        val code = input["code"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Parameter 'code' is required", shouldRetry = false)

        // This list mirrors the enum in codeExecutionParameters; the two must stay in sync for the
        // schema and the check to agree.
        if (language !in listOf("python", "javascript", "shell")) {
            return ToolFailure("Unsupported language: $language. Use python, javascript, or shell.", shouldRetry = false)
        }

        // Clamped to 1..300 seconds, so 0 becomes 1 and 600 becomes 300. A missing value gives 30.
        val timeoutSeconds = input["timeout_seconds"]?.jsonPrimitive?.intOrNull?.coerceIn(1, 300) ?: 30

        val sandboxManager = dependency as SandboxManager

        // first() waits for the setting's current value. A null value counts as enabled, so only
        // an explicit false blocks execution.
        val sandboxEnabled = sandboxManager.configRepository.sandboxEnabledFlow.first() ?: true
        if (!sandboxEnabled) {
            return ToolFailure(
                "Sandbox is not enabled or not configured. Please configure it in Settings > Sandbox.",
                shouldRetry = false,
            )
        }

        return try {
            // The caller's user id goes to the sandbox as the session id.
            val result = sandboxManager.executeWithArg(
                sessionId = ctx.userId,
                language = language,
                code = code,
                timeoutSeconds = timeoutSeconds,
            )
            ToolSuccess(result.toDisplayText())
        } catch (e: Exception) {
            ToolFailure(
                error = "Code execution failed: ${e.message}",
                shouldRetry = false,
            )
        }
    }

    private suspend fun executeSearchHistory(input: JsonObject): ToolResult {
        val query = input["query"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: query", shouldRetry = false)
        // Neither days nor limit is clamped; a missing or non-integer value gives the defaults of
        // 30 and 20.
        val days = input["days"]?.jsonPrimitive?.intOrNull ?: 30
        val limit = input["limit"]?.jsonPrimitive?.intOrNull ?: 20

        return try {
            val repo = dependency as MessageRepository
            // Only messages newer than the last `days` days
            val since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000
            val results = repo.searchMessages(query, since, limit)

            if (results.isEmpty()) {
                return ToolSuccess("No messages found matching \"$query\" in the last $days days.")
            }

            // SimpleDateFormat is not thread-safe, so a fresh one is made on each call. It formats
            // in the device's default time zone.
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val sb = StringBuilder()
            sb.appendLine("Found ${results.size} message(s) matching \"$query\":")
            sb.appendLine()
            for (msg in results) {
                val date = fmt.format(Date(msg.timestamp))
                // Each preview is capped at 500 characters, and the ellipsis is added only when
                // text was actually cut.
                val preview = msg.content.take(500) + if (msg.content.length > 500) "..." else ""
                // The message id appears in each header so the model can pass it to load_message
                // to read the full text.
                sb.appendLine("--- [${msg.role}] $date | id: ${msg.id} ---")
                sb.appendLine(preview)
                sb.appendLine()
            }
            // trim drops the blank line that follows the last entry.
            ToolSuccess(sb.toString().trim())
        } catch (e: Exception) {
            ToolFailure(
                error = "Search failed: ${e.message}",
                shouldRetry = false,
            )
        }
    }

    private suspend fun executeListRnTools(): ToolResult {
        // The cast sits outside the try, so a wrong dependency type would not turn into a
        // ToolFailure.
        val manager = dependency as RnApps
        return try {
            // loadApps runs first, and the listing reflects whatever apps.value holds right after
            // that call returns.
            manager.loadApps()
            val apps = manager.apps.value
            if (apps.isEmpty()) {
                ToolSuccess("No React Native tools saved yet.")
            } else {
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                val sb = StringBuilder()
                sb.appendLine("Found ${apps.size} React Native tool(s):")
                sb.appendLine()
                for (app in apps) {
                    val createdDate = fmt.format(Date(app.createdAt))
                    val status = if (app.enabled) "enabled" else "disabled"
                    // code_path is shown only when <appsDir>/<name>/index.js exists on disk.
                    val codePath = File(manager.getAppsDir(), "${app.name}/index.js")
                        .let { if (it.exists()) it.absolutePath else null }
                    sb.appendLine("- **${app.name}** [$status]")
                    if (app.description.isNotEmpty()) {
                        sb.appendLine("  Description: ${app.description}")
                    }
                    if (codePath != null) {
                        sb.appendLine("  code_path: $codePath")
                    }
                    sb.appendLine("  Created: $createdDate")
                    sb.appendLine("  Preview: preview_rn_ui(code_path=\"$codePath\", component_name=\"${app.name}\")")
                    sb.appendLine()
                }
                ToolSuccess(sb.toString().trim())
            }
        } catch (e: Exception) {
            ToolFailure(
                error = "Failed to list RN tools: ${e.message}",
                shouldRetry = false,
            )
        }
    }

    /**
     * 统一记忆搜索工具。
     *
     * action="search": 按 query 搜索记忆，返回带上下文的结果（一步到位）。
     * action="read": 按 path 读取记忆文件内容。
     * action="list": 列出全部记忆文件。
     */
    private suspend fun searchMemory(
        input: JsonObject,
        ctx: ExecutionContext,
    ): ToolResult {
        // The action is read first; each branch then checks its own required parameters.
        val memoryManager = dependency as MemoryManager
        val action = input["action"]?.jsonPrimitive?.content
            ?: return ToolFailure("action is required", shouldRetry = false)

        when (action) {
            "read" -> {
                val path = input["path"]?.jsonPrimitive?.content
                    ?: return ToolFailure("path is required for read action", shouldRetry = false)
                // Paths are resolved against the parent of the memory directory, the app data dir,
                // so a path such as memory/x.md lands inside the memory directory.
                val appDir = memoryManager.getMemoryDir() ?: return ToolFailure(
                    "App data directory not available",
                    shouldRetry = false,
                )
                val appDataDir = appDir.parentFile
                    ?: return ToolFailure("App data directory not available", shouldRetry = false)

                val file = File(appDataDir, path)
                // The existence and type checks run before the access checks below.
                if (!file.exists()) return ToolFailure("File not found: $path", shouldRetry = false)
                if (!file.isFile) return ToolFailure("Not a file: $path", shouldRetry = false)

                // 路径白名单: 只允许读 memory/ 目录和 MEMORY.md
                val canonicalPath = file.canonicalPath
                val appDataCanonical = appDataDir.canonicalPath
                // Canonical paths collapse .. segments and symlinks before the prefix comparison,
                // so a path like memory/../other.txt is judged by where it really points.
                if (!canonicalPath.startsWith(appDataCanonical)) {
                    return ToolFailure("Access denied: path outside app data directory", shouldRetry = false)
                }
                // Given appData/memory/a.md, this yields memory/a.md, which the next check
                // accepts. appData/memory.md, by contrast, matches neither allowed form.
                val relativePath = canonicalPath.removePrefix(appDataCanonical).removePrefix("/")
                // memory/ is compared case-sensitively, while MEMORY.md matches in any letter
                // case.
                if (!relativePath.startsWith("memory/") && !relativePath.equals("MEMORY.md", ignoreCase = true)) {
                    return ToolFailure("Access denied: only memory/ and MEMORY.md are readable", shouldRetry = false)
                }

                // The log records only the path and the character count, not the content.
                return try {
                    val content = file.readText()
                    Log.d("MemorySearch", "memory_search action=read path=\"$path\" size=${content.length}")
                    ToolSuccess("**$path**\n$content")
                } catch (e: Exception) {
                    ToolFailure("Failed to read: ${e.message}", shouldRetry = false)
                }
            }

            "list" -> {
                // 全量列出记忆文件，不按关键词过滤。
                Log.d("MemorySearch", "memory_search action=list")

                // Two different messages describe an empty state: one when no memory directory is
                // configured, another when it is missing on disk.
                val memoryDir = memoryManager.getMemoryDir()
                val output = if (memoryDir == null) {
                    "No memory directory available. Memories are empty."
                } else if (!memoryDir.exists()) {
                    "No memory files found. Memories are empty."
                } else {
                    val sb = StringBuilder()
                    var fileCount = 0

                    // 列出 MEMORY.md（如果存在）
                    val coreFile = memoryManager.rootDir?.let { File(it, "MEMORY.md") }
                    // The core file is located through rootDir here, whereas read and search
                    // derive it from the memory directory's parent.
                    if (coreFile != null && coreFile.exists()) {
                        fileCount++
                        MemoryManager.appendFileSection(sb, coreFile, "MEMORY.md", "core")
                    }

                    // 列出 memory/ 下所有 .md 文件
                    val files = memoryDir.walkTopDown()
                        .filter { it.isFile && it.name.matches(Regex(".*\\.md$")) }
                        .sortedBy { it.name }
                        .toList()

                    // Files are sorted by bare file name, not by full path, so same-named files in
                    // different subfolders sort next to each other. The .md match here is
                    // case-sensitive.
                    for (file in files) {
                        fileCount++
                        val relativePath = file.absolutePath.removePrefix(memoryDir.absolutePath).removePrefix("/")
                        // Rebuilding the path with a memory/ prefix gives the same form that the
                        // read action accepts, so listed paths can be passed straight to read.
                        val fullPath = "memory/$relativePath"
                        // Whatever MemoryFiles.isMemoryFile accepts is labelled evergreen;
                        // everything else is labelled dated.
                        val type = if (MemoryFiles.isMemoryFile(fullPath)) "evergreen" else "dated"
                        MemoryManager.appendFileSection(sb, file, fullPath, type)
                    }

                    // fileCount includes MEMORY.md, so a directory holding only the core file
                    // still produces a listing.
                    if (fileCount == 0) {
                        "No memory files found. Memories are empty."
                    } else {
                        // The header is inserted at the front only now, because the total is known
                        // only after the walk.
                        sb.insert(0, "## Memory Files ($fileCount total)\n\n")
                        sb.appendLine()
                        sb.appendLine("---")
                        sb.appendLine("This is the complete list. No further searching needed if what you need isn't here.")
                        sb.toString().trim()
                    }
                }

                return ToolSuccess(output)
            }

            "search" -> {
                // max_results is not clamped; a missing or non-integer value gives 5.
                val query = input["query"]?.jsonPrimitive?.content
                    ?: return ToolFailure("query is required for search action", shouldRetry = false)
                val maxResults = input["max_results"]?.jsonPrimitive?.intOrNull ?: 5

                Log.d("MemorySearch", "memory_search action=search query=\"$query\" max=$maxResults")
                val memoryDir = memoryManager.getMemoryDir()

                // A missing directory returns a success with no hits rather than a failure, so the
                // model does not treat it as an error.
                if (memoryDir == null || memoryDir.parentFile == null || !memoryDir.exists()) {
                    return ToolSuccess("No memory files found.")
                }
                val appDataDir = memoryDir.parentFile!!

                // 将 query 拆分为关键词搜索
                val keywords = query.split(Regex("[\\s,;.!?，。！？]+")).filter { it.isNotBlank() }
                // The split uses whitespace and both ASCII and full-width punctuation. For
                // example, "rust, async tips" gives three keywords, while a query of only "?!"
                // gives none and fails here.
                if (keywords.isEmpty()) {
                    return ToolFailure("query must contain at least one keyword", shouldRetry = false)
                }

                val coreFile = File(appDataDir, "MEMORY.md")
                // Unlike the list action, this pattern ignores case, so .MD files are searched as
                // well.
                val mdExtensions = Regex(".*\\.md$", RegexOption.IGNORE_CASE)
                // Matches are keyed by relative path, so hits for different keywords in the same
                // file collect into one entry.
                val allMatches = mutableMapOf<String, MemoryHit>()
                val now = System.currentTimeMillis()

                // Each keyword is searched on its own, and the results are added up per file; a
                // file that contains several keywords therefore gains a higher count.
                for (keyword in keywords) {
                    val dirResults = TextSearch.searchFiles(
                        memoryDir, keyword, appDataDir, 1, 50, mdExtensions, { it.isFile },
                    )
                    // MEMORY.md sits outside the memory directory, so it is searched separately
                    // under the relative path MEMORY.md.
                    val coreResults = if (coreFile.exists()) {
                        TextSearch.searchFileLines(coreFile, keyword, "MEMORY.md", 1, 10, 0)
                    } else {
                        emptyList()
                    }

                    // Every match counts as one hit for its file; lines are kept once per line number
                    val combined = dirResults + coreResults
                    for (match in combined) {
                        val key = match.relativePath
                        val existing = allMatches[key]
                        if (existing != null) {
                            // The new match goes first, so when the same line number is hit again
                            // by a later keyword, that later match is the one kept.
                            val merged = (listOf(match) + existing.matches).distinctBy { it.lineNumber }
                            // The count rises by one for every match, even when its line is
                            // already listed. For example, one line hit by two keywords gives a
                            // count of 2 but a single stored line.
                            allMatches[key] = MemoryHit(existing.file, existing.count + 1, merged)
                        } else {
                            // A new entry rebuilds the File from the app data dir and the relative
                            // path; merging later keeps this first File.
                            val file = File(appDataDir, key)
                            allMatches[key] = MemoryHit(file, 1, listOf(match))
                        }
                    }
                }

                // The message tells the model that rephrasing will not help and points it to the
                // list action.
                if (allMatches.isEmpty()) {
                    Log.d("MemorySearch", "memory_search results=0 for query=\"$query\"")
                    return ToolSuccess(
                        "No matching memories found for: $query. " +
                            "No further searching with different keywords will help — " +
                            "this content does not exist in memory files. " +
                            "Use action='list' to see all available memory files."
                    )
                }

                // Dated notes decay with a 30-day half-life; evergreen files keep their raw hit count
                val scored = allMatches.map { (path, ms) ->
                    var score = ms.count.toDouble()
                    // Only paths that isMemoryFile rejects are aged. They are dated from
                    // DAILY_NOTE_PATTERN's first three groups, taken as year, month and day.
                    if (!MemoryFiles.isMemoryFile(path)) {
                        val dateMatch = MemoryFiles.DAILY_NOTE_PATTERN.find(path)
                        val millis = if (dateMatch != null) {
                            try {
                                // An impossible date such as month 13 makes LocalDate.of throw;
                                // the result is then null, and the file keeps its raw count.
                                LocalDate.of(
                                    dateMatch.groupValues[1].toInt(),
                                    dateMatch.groupValues[2].toInt(),
                                    dateMatch.groupValues[3].toInt(),
                                ).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                            } catch (e: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                        if (millis != null) {
                            // Age is measured from the start of that day in the system time zone,
                            // in fractional days.
                            val ageDays = (now - millis).toDouble() / (24 * 60 * 60 * 1000)
                            // A date in the future gives a negative age and is left undecayed,
                            // which keeps such a file from scoring above its hit count.
                            if (ageDays >= 0) {
                                // Here lambda is ln 2 / 30 ≈ 0.0231 per day. A note with 4 hits
                                // that is 30 days old scores 4 × 0.5 = 2.00, and at 60 days it
                                // scores 1.00.
                                val lambda = Math.log(2.0) / 30.0
                                score *= exp(-lambda * ageDays)
                            }
                        }
                    }
                    Triple(path, score, ms.matches)
                }

                // sortedByDescending is stable, so files with equal scores stay in the order they
                // were first matched.
                val topResults = scored.sortedByDescending { it.second }.take(maxResults)

                Log.d("MemorySearch", "memory_search results=${topResults.size} for query=\"$query\"")

                val sb = StringBuilder()
                for ((path, score, matches) in topResults) {
                    // Scores are formatted with the default locale, so the decimal separator may
                    // be a comma on some devices.
                    sb.appendLine("### $path (score: ${String.format("%.2f", score)})")
                    // Up to ten matches per file are printed, starting from the highest line
                    // number and working downward.
                    val topMatches = matches.sortedByDescending { it.lineNumber }.take(10)
                    for (m in topMatches) {
                        // The context lines come from the search results themselves; they are
                        // indented so that only the matched line carries the > marker.
                        for (ctxLine in m.contextBefore) {
                            sb.appendLine("  $ctxLine")
                        }
                        sb.appendLine("> L${m.lineNumber}: ${m.line}")
                        for (ctxLine in m.contextAfter) {
                            sb.appendLine("  $ctxLine")
                        }
                    }
                    sb.appendLine()
                }

                return ToolSuccess(sb.toString().trim())
            }

            else -> return ToolFailure(
                "Unknown action: $action. Use 'search', 'read', or 'list'.",
                shouldRetry = false,
            )
        }
    }

    /**
     * Fetch a web page and extract its content.
     * If extractText is true, strip HTML tags and return plain text.
     */
    private suspend fun fetchPage(url: String, extractText: Boolean): String {
        // Serves both the raw and text modes, and also the markdown fallback; the body is read as
        // a string in every case.
        val httpClient = dependency as HttpClient
        // A browser-like User-Agent and Accept header are sent so that the server returns its
        // normal HTML page.
        val response = httpClient.get(url) {
            header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36")
            header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
        }
        val html = response.bodyAsText()

        // Raw mode skips all cleaning, so the length cap in executeFetch applies to the full HTML.
        if (!extractText) {
            return html
        }

        // Simple HTML to text conversion
        var text = html
        // Remove script and style blocks
        text = text.replace(Regex("<script[^>]*>[\\s\\S]*?</script>", RegexOption.IGNORE_CASE), "")
        // Script and style blocks are removed first, because stripping their tags later would
        // leave their code in the text.
        text = text.replace(Regex("<style[^>]*>[\\s\\S]*?</style>", RegexOption.IGNORE_CASE), "")
        // Replace common block elements with newlines
        text = text.replace(Regex("<(br|p|div|h[1-6]|li|tr)[^>]*>", RegexOption.IGNORE_CASE), "\n")
        // Remove remaining HTML tags
        text = text.replace(Regex("<[^>]+>"), "")
        // Decode common HTML entities
        text = text.replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&nbsp;", " ")
        // Collapse whitespace
        text = text.replace(Regex("[ \\t]+"), " ")
        // Runs of spaces and tabs become one space, and three or more newlines collapse to a
        // single blank line; line breaks produced by block tags survive.
        text = text.replace(Regex("\\n{3,}"), "\n\n")
        return text.trim()
    }

    /**
     * Jina Reader: GET {readerUrl}{url} → clean markdown。
     * 失败或内容为空返回 null，调用方 fallback 到直接 fetch。
     */
    private suspend fun fetchViaJina(url: String): String? {
        // Every failure here is turned into null, so the caller's fallback to fetchPage is the
        // only error path the page reader can trigger.
        val httpClient = dependency as HttpClient
        return try {
            // The page URL is appended to readerUrl exactly as given, with no encoding.
            val response = httpClient.get("$readerUrl$url") {
                header("Accept", "text/plain")
            }
            // A non-2xx status is logged and treated like a missing result rather than thrown.
            if (!response.status.isSuccess()) {
                Log.w("UrlFetchTool", "Jina returned ${response.status} for $url, falling back to direct fetch")
                return null
            }
            // An empty or whitespace-only body also becomes null and triggers the direct fetch.
            response.bodyAsText().ifBlank { null }
        } catch (e: Exception) {
            Log.w("UrlFetchTool", "Jina failed for $url: ${e.message}, falling back to direct fetch")
            null
        }
    }

    /**
     * What list_rn_tools reads of app.rn.RNAppRepository, which waits in pending/ with the React
     * Native tools; it joins by implementing this.
     */
    interface RnApps {
        /**
         * The list tool reads only the current value of this flow and does not collect it.
         */
        val apps: StateFlow<List<RNApp>>
        /**
         * Called before each listing, so implementations should refresh apps from storage here.
         */
        fun loadApps()
        /**
         * App code is looked up under this directory as <name>/index.js.
         */
        fun getAppsDir(): File
    }

    companion object {
        /**
         * The index values only need to be distinct; the switches in name, description and execute
         * send any unlisted value to list_rn_tools.
         */
        private const val URL_FETCH = 0
        private const val CODE_EXECUTION = 1
        private const val SEARCH_HISTORY = 2
        private const val MEMORY_SEARCH = 3
        private const val LIST_RN_TOOLS = 4

        /** The page reader url_fetch asks first; the page URL is appended to it. */
        @Volatile var readerUrl = "https://r.jina.ai/"

        /**
         * Builds a JSON-Schema object; the enum and required entries here match the checks and
         * defaults in executeFetch.
         */
        private fun urlFetchParameters(): JsonObject = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("url") {
                    put("type", "string")
                    put("description", "The URL to fetch")
                }
                putJsonObject("max_length") {
                    put("type", "integer")
                    put("description", "Maximum characters to return (default: 10000)")
                }
                putJsonObject("extract_mode") {
                    put("type", "string")
                    put(
                        "description",
                        "Output mode: 'markdown' (default, via Jina), 'text' (plain text), 'raw' (raw HTML)",
                    )
                    // The enum lists the same modes the handler accepts. Any other value still
                    // reaches the markdown path.
                    putJsonArray("enum") {
                        add("markdown")
                        add("text")
                        add("raw")
                    }
                }
            }
            putJsonArray("required") {
                add("url")
            }
        }

        /**
         * The schema gives max 300 and default 30, which match the clamp and the default in
         * executeCode.
         */
        private fun codeExecutionParameters(): JsonObject = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("language") {
                    put("type", "string")
                    putJsonArray("enum") {
                        add("python")
                        add("javascript")
                        add("shell")
                    }
                    put("description", "Programming language: python, javascript, or shell")
                }
                putJsonObject("code") {
                    put("type", "string")
                    put("description", "The code to execute")
                }
                putJsonObject("timeout_seconds") {
                    put("type", "integer")
                    put("description", "Execution timeout in seconds (default: 30, max: 300)")
                }
            }
            putJsonArray("required") {
                add("language")
                add("code")
            }
        }

        /**
         * Only query is required; days and limit fall back to 30 and 20 in the handler.
         */
        private fun searchHistoryParameters(): JsonObject = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("query") {
                    put("type", "string")
                    put("description", "Search keyword or phrase to match in message content")
                }
                putJsonObject("days") {
                    put("type", "integer")
                    put("description", "Search messages from the last N days (default: 30)")
                }
                putJsonObject("limit") {
                    put("type", "integer")
                    put("description", "Maximum number of results to return (default: 20)")
                }
            }
            putJsonArray("required") {
                add("query")
            }
        }

        /**
         * Only action is required at schema level; query and path are checked per action inside
         * searchMemory.
         */
        private fun memorySearchParameters(): JsonObject = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") {
                    put("type", "string")
                    putJsonArray("enum") {
                        add("search")
                        add("read")
                        add("list")
                    }
                    put(
                        "description",
                        "Action: 'search' to find memories, 'read' to read a file, 'list' to list all files",
                    )
                }
                putJsonObject("query") {
                    put("type", "string")
                    put("description", "Search keywords (required for action='search')")
                }
                putJsonObject("path") {
                    put("type", "string")
                    put(
                        "description",
                        "File path relative to app data dir (required for action='read', e.g. 'memory/identity.md' or 'MEMORY.md')",
                    )
                }
                putJsonObject("max_results") {
                    put("type", "integer")
                    put("description", "Max search results (default: 5, for action='search')")
                }
            }
            putJsonArray("required") {
                add("action")
            }
        }

        /**
         * An empty properties object and no required list, because list_rn_tools takes no input.
         */
        private fun listRnToolsParameters(): JsonObject = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {}
        }
    }
}
