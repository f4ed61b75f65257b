/*
 * Builds the system prompt text and keeps its first result in promptFlow. The base prompt file is
 * read from an external root directory and falls back to the app's internal files directory, with
 * the bundled asset as the first copy. Sections are then appended based on memory/identity.md: if
 * it is missing or empty, the bootstrap asset is added; otherwise the soul asset plus the identity
 * and user profile files are added. Memory files from the assets are copied into the external root
 * only when they do not already exist.
 */
package app.prompt

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.io.FileOutputStream

/**
 * Prompt 文件管理器
 * 
 * - prompts/osagent_prompt.txt：主系统提示词
 * - prompts/bootstrap.md：初始化引导文件
 * - prompts/soul.md：灵魂/人格引导文件
 * 
 * 模式检测：
 * - bootstrap：memory/identity.md 不存在或为空（使用 bootstrap.md）
 * - normal：identity.md 存在且不为空（使用 soul.md + identity.md + user_profile.md）
 */
class PromptManager(val context: Context) {

    // 外部存储路径
    val rootDir: File? = context.getExternalFilesDir(null)?.parentFile
    /**
     * rootDir is the parent of the app's external files directory, and it is null when external
     * storage is unavailable; promptsDir and runtimePromptFile are then null as well.
     */
    val promptsDir: File? = rootDir?.let { File(it, "prompts") }
    val runtimePromptFile: File? = promptsDir?.let { File(it, "osagent_prompt.txt") }

    // 内部私有目录（回退）
    val internalPromptsDir = File(context.filesDir, "prompts")
    val internalPromptFile = File(internalPromptsDir, "osagent_prompt.txt")

    /**
     * Kotlin runs initializers in declaration order, so this buildPrompt call, including its mode
     * check, happens before the init block below copies the memory assets.
     */
    val promptFlow = MutableStateFlow(buildPrompt())

    init {
        // 导出 assets 中的 memory 文件到外部存储（如果不存在）
        rootDir?.let { root ->
            try {
                // If the asset listing returns null, return@let leaves the whole copy step.
                val assetFiles = context.assets.list("memory") ?: return@let
                val memoryDir = File(root, "memory")
                memoryDir.mkdirs()
                for (name in assetFiles) {
                    val target = File(memoryDir, name)
                    // Existing files are skipped, so a memory file already on disk is never
                    // replaced by the asset version.
                    if (target.exists()) continue
                    try {
                        context.assets.open("memory/$name").use { input ->
                            FileOutputStream(target).use { output -> input.copyTo(output) }
                        }
                        Log.i(TAG, "已初始化记忆文件: memory/$name")
                    } catch (e: Exception) {
                        Log.w(TAG, "记忆文件初始化失败", e)
                        // After the first failed copy, the loop stops and later assets are not
                        // tried; files already copied stay in place.
                        break
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "记忆文件初始化失败", e)
            }
        }
    }

    fun readAsset(path: String): String? = try {
        // The text is trimmed, and any failure, such as a missing asset, gives null, so that
        // section is left out.
        context.assets.open(path).bufferedReader().use { it.readText().trim() }
    } catch (e: Exception) { null }

    /** 从 assets 读取内置默认 prompt 文件 */
    fun readBundledPrompt(): String {
        // On failure this returns an empty string, and buildPrompt writes that to disk as the
        // prompt, so later runs read the empty file back.
        return try {
            val inputStream = context.assets.open("prompts/osagent_prompt.txt")
            val reader = inputStream.bufferedReader()
            reader.use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 构建系统提示词
     * 
     * 模式选择：
     * - normal：如果 memory/identity.md 存在且不为空（使用 soul.md + identity.md + user_profile.md）
     * - bootstrap：否则（使用 bootstrap.md）
     */
    fun buildPrompt(): String {
        // 读取或创建系统提示词
        val systemPrompt = if (runtimePromptFile == null) {
            // 外部存储不可用，使用内部存储
            Log.w(TAG, "外部存储不可用，回退到私有目录")
            internalPromptsDir.mkdirs()
            if (internalPromptFile.exists()) {
                internalPromptFile.readText()
            } else {
                val bundled = readBundledPrompt()
                internalPromptFile.writeText(bundled)
                bundled
            }
        } else {
            // 外部存储可用
            val dir = promptsDir!!
            try {
                // The sources are tried in this order: the external file, then a copy migrated
                // from internal storage, then the bundled asset written out.
                if (runtimePromptFile.exists()) {
                    runtimePromptFile.readText()
                } else if (internalPromptFile.exists()) {
                    // 将私有目录中的 prompt 迁移到外部目录
                    val fromInternal = internalPromptFile.readText()
                    dir.mkdirs()
                    runtimePromptFile.writeText(fromInternal)
                    Log.i(TAG, "已从私有目录迁移 prompt 到 ${runtimePromptFile.absolutePath}")
                    fromInternal
                } else {
                    // 从 assets 复制包内 prompt
                    val bundled = readBundledPrompt()
                    dir.mkdirs()
                    runtimePromptFile.writeText(bundled)
                    bundled
                }
            } catch (e: Exception) {
                // Any exception in the external branch ends in the same internal fallback used
                // when external storage is absent.
                Log.e(TAG, "读取外部目录失败，回退到私有目录", e)
                internalPromptsDir.mkdirs()
                if (internalPromptFile.exists()) {
                    internalPromptFile.readText()
                } else {
                    val bundled = readBundledPrompt()
                    internalPromptFile.writeText(bundled)
                    bundled
                }
            }
        }

        // 模式检测：identity.md 存在且不为空则为 normal 模式
        val root = rootDir
        val isNormalMode = if (root != null) {
            val identityFile = File(root, "memory/identity.md")
            // Any non-zero size counts, so a whitespace-only identity.md selects normal mode, yet
            // readRuntimeFile trims it to "" and the identity heading is added with an empty body.
            identityFile.exists() && identityFile.length() > 0
        } else false
        Log.i(TAG, "Mode: ${if (isNormalMode) "normal" else "bootstrap"}")

        val parts = mutableListOf(systemPrompt)

        if (!isNormalMode) {
            // bootstrap 模式：注入引导文件
            readAsset("prompts/bootstrap.md")?.let { parts.add(it) }
        } else {
            // normal 模式：注入灵魂文件 + 身份 + 用户档案
            readAsset("prompts/soul.md")?.let { parts.add(it) }
            
            // 从外部存储读取身份和用户档案
            readRuntimeFile("memory/identity.md")?.let { 
                parts.add("## 我的身份\n\n$it")
            }
            readRuntimeFile("memory/user_profile.md")?.let {
                parts.add("## 关于你的人类\n\n$it")
            }
        }

        // Sections are joined with a blank line, so a base prompt "A" and soul text "B" become
        // "A\n\nB".
        return parts.joinToString("\n\n")
    }

    /** 从外部存储读取文件 */
    fun readRuntimeFile(relPath: String): String? {
        val root = rootDir ?: return null
        val f = File(root, relPath)
        return try {
            // Empty or missing files give null, and their section is left out; content is trimmed.
            if (f.exists() && f.length() > 0) f.readText().trim() else null
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read runtime file: $relPath", e)
            null
        }
    }

    companion object {
        private const val TAG = "PromptManager"
    }
}
