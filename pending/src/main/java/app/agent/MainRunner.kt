/*
 * Runs one user turn against the chat model and streams the reply into the given collector. It
 * makes sure the conversation row exists, stores the new user message, and collects the granted
 * permissions and the enabled tools. It then cuts history to the configured number of user turns
 * and condenses it to a token target. For "mimo" models whose messages need omni condensing, only
 * the last user message is sent. Otherwise the list is merged, incomplete tool-call sequences are
 * removed, startup tool results are tagged, and time and memory text are prepended. Step order
 * matters because each step rewrites the previous step's list.
 */
package app.agent

import android.Manifest
import android.os.Build
import android.util.Log

import mimo.MimoAdapter
import collector.ResponseCollector
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import condense.ContextCondenser
import entity.Conversation
import app.network.ToolFilter
import app.agent.event.UserInput
import llm.client.LlmConfig
import tool.UserContext
import util.MessageUtils

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

import java.io.File
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/**
 * 主对话执行器 - 处理完整的对话逻辑
 */
class MainRunner(
    private val input: UserInput,
    private val executor: MainExecutor,
    private val config: LlmConfig,
) {

    /**
     * 运行主对话流程
     */
    suspend fun run(collector: FlowCollector<Any?>) {
        // sessionId and input.conversationId are the same value, and the code below uses them
        // interchangeably.
        val sessionId = input.conversationId
        val text = input.text
        val settings = executor.settings
        val toolRegistry = executor.toolRegistry
        val repository = executor.repository

        Log.d("MainRunner", "Processing user input: $text")

        // 1. 确保 conversation 存在 (新建的会话不作为 existingConversation 使用)
        val existingConversation = repository.getConversation(sessionId)
        // For a new conversation, existingConversation stays null. Step 4 therefore builds a fresh
        // Conversation again, and null is what ResponseCollector receives.
        if (existingConversation == null) {
            val conversation = Conversation(
                id = input.conversationId,
                title = text.take(50),
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            repository.conversationDao.insertConversation(conversation)
            Log.d("MainRunner", "Created new conversation: $sessionId")
        }

        // 2. 加载历史消息
        val messagesFlow = repository.getMessages(sessionId)
        // first() takes the current snapshot of the flow. It is copied to a mutable list so the
        // new user message can be appended locally without reading the database again.
        val existingMessages = messagesFlow.first().toMutableList()
        Log.d("MainRunner", "Loaded ${existingMessages.size} messages from database")

        // 3. 保存用户消息
        val userMessage = Message(
            id = UUID.randomUUID().toString(),
            role = MessageRole.USER,
            content = input.text,
            attachments = input.attachments.takeIf { it.isNotEmpty() }
        )
        // The message is added to the local list as well as saved, so the history below already
        // includes the current turn.
        existingMessages.add(userMessage)
        repository.saveMessage(userMessage, sessionId)
        Log.d("MainRunner", "Saved user message to database")

        // 4. 更新会话
        repository.updateConversation(
            existingConversation?.copy(updatedAt = System.currentTimeMillis()) ?: Conversation(
                id = input.conversationId,
                title = text.take(50),
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
        )

        // This runs after the user message is stored and before tools, prompt and messages are
        // assembled.
        executor.consumeSkillRuntimeQueues()

        // 5. 检查已授予的权限
        val permissions = mutableSetOf(
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // On API 33 and above, the image media permission is checked in place of the older
        // external-storage read permission.
        if (Build.VERSION.SDK_INT >= 33) permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        else permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The granted set feeds only the log lines below. Tools get the permission checker itself
        // through UserContext.
        val granted = permissions.filter { executor.permissionChecker.isGranted(it) }.toSet()
        Log.d("MainRunner", "Granted permissions: ${granted.size} of ${permissions.size}")
        // Logs only the short name, e.g. "android.permission.READ_SMS" becomes "READ_SMS".
        granted.forEach { Log.d("MainRunner", "  - ${it.substringAfterLast('.')}") }

        // 6. 准备工具、上下文和配置
        val tools = toolRegistry.getEnabledTools(
            executor.subAgentManager.config?.osagentDisabledTools
        )

        // The match is case-insensitive, so a model named "MiMo-x" gets a ToolFilter built from
        // the startup tool names. Any other model gets null.
        val onDemandToolFilter = if (config.model.contains("mimo", ignoreCase = true)) {
            ToolFilter(toolRegistry.getAllTools().filter { it.isStartupTool() }.map { it.name }.toSet())
        } else null
        val context = UserContext(
            userId = "default_user",
            sessionId = input.conversationId,
            permissionChecker = executor.permissionChecker,
            toolFilter = onDemandToolFilter
        )
        // This suspends until the prompt store emits a non-null system prompt.
        val systemPrompt = executor.promptStore.systemPrompt.filterNotNull().first()
        val chatConfig = config.copy(systemPrompt = systemPrompt)

        // 7. 截断 messages 防止上下文溢出
        val contextWindow = settings.maxUserTurns.first()
        val messages = existingMessages.toList()
        // Example: roles U A U A T U with contextWindow 2 give user indices 0, 2 and 5. Since 3 >
        // 2, startIndex is 2 and the slice is U A T U. A value of 0 or less disables trimming.
        val trimmedMessages = if (contextWindow > 0) {
            // 保留最近 contextWindow 条 user 消息及其之后的所有消息
            val userIndices = messages.mapIndexed { index, msg -> index to msg }
                .filter { it.second.role == MessageRole.USER }
            if (userIndices.size > contextWindow) {
                val startIndex = userIndices[userIndices.size - contextWindow].first
                messages.subList(startIndex, messages.size)
            } else {
                messages
            }
        } else messages

        // 8. 读取 token 上限
        val maxTokens = settings.maxContextTokens.first()

        // 9. 归一化 token 到模型容量
        val targetTokens = if (config.model.contains("mimo", ignoreCase = true)) 256_000 else maxTokens
        // For mimo models the target is fixed at 256_000 whatever the setting. Passing the trimmed
        // size as maxMessages keeps the count cap no tighter than the turn trimming above. The
        // same target later becomes maxTokens for streamChat.
        val contextMessages = ContextCondenser.condense(trimmedMessages, targetTokens, maxMessages = trimmedMessages.size)

        // 11. MiMo omni 过滤 — 只保留最后一条 user 消息, 且跳过后续的消息处理
        val finalMessages: List<Message> = if (config.model.contains("mimo", ignoreCase = true) &&
            MimoAdapter.needsOmniCondense(contextMessages)
        ) {
            // In the omni branch, none of the merging, cleaning, tagging or injection below
            // applies. If no user message exists, the condensed list is sent unchanged.
            val lastUserIndex = contextMessages.indexOfLast { it.role == MessageRole.USER }
            if (lastUserIndex >= 0) {
                Log.d("MimoAdapter", "condenseForOmni: ${contextMessages.size} msgs \u2192 1")
                listOf(contextMessages[lastUserIndex])
            } else contextMessages
        } else {
            // 11.5 合并连续的 user 消息
            val mergedMessages = MessageUtils.mergeConsecutiveUserMessages(contextMessages)
            if (mergedMessages.size < contextMessages.size) {
                Log.d("MainRunner", "Merged ${contextMessages.size - mergedMessages.size} consecutive user messages")
            }

            // 11.6 清理不完整的 tool 消息序列 — 每个 assistant 的 tool_calls 后必须紧跟全部对应的 tool 消息
            val cleanedMessages = mutableListOf<Message>()
            // An index loop is used because an incomplete sequence skips several entries at once.
            var index = 0
            while (index < mergedMessages.size) {
                val msg = mergedMessages[index]
                if (msg.role == MessageRole.ASSISTANT && msg.toolCalls?.isNotEmpty() == true) {
                    val expectedToolIds = msg.toolCalls!!.map { it.id }.toSet()
                    val subsequentTools = mutableSetOf<String>()
                    var next = index + 1
                    // This collects the toolCallId of every TOOL message directly following the
                    // assistant message and stops at the first non-tool message.
                    while (next < mergedMessages.size && mergedMessages[next].role == MessageRole.TOOL) {
                        mergedMessages[next].toolCallId?.let { subsequentTools.add(it) }
                        next++
                    }
                    // Example: the assistant calls ids {a, b} but only a tool result for a
                    // follows. The assistant is kept without toolCalls if it has text, and the
                    // result for a is dropped. Extra ids do not fail the check.
                    if (!subsequentTools.containsAll(expectedToolIds)) {
                        Log.w("MessageUtils", "Incomplete tool sequence: expected=$expectedToolIds, found=$subsequentTools")
                        if (!msg.content.isBlank()) {
                            cleanedMessages.add(msg.copy(toolCalls = null))
                        }
                        // 跳过该 assistant 之后不完整的 tool 消息
                        index = next
                        continue
                    }
                }
                // TOOL messages not preceded by an assistant with tool calls also reach this line
                // and are kept.
                cleanedMessages.add(msg)
                index++
            }
            // The difference also counts assistant messages dropped for having blank content.
            if (cleanedMessages.size < mergedMessages.size) {
                Log.w("MainRunner", "Sanitized ${mergedMessages.size - cleanedMessages.size} orphan tool messages")
            }

            // 11.7 重复调用检测 — 最后一条用户消息之前的 tool 消息标记已执行
            val startupToolNames = toolRegistry.getAllTools()
                .filter { it.isStartupTool() }
                .map { it.name }
                .toSet()
            val deduplicated = if (startupToolNames.isNotEmpty()) {
                val lastUserIndex = cleanedMessages.indexOfLast { it.role == MessageRole.USER }
                // A value of 0 means the last user message is the first entry, so nothing before
                // it can be tagged.
                if (lastUserIndex > 0) {
                    val toolCallToName = mutableMapOf<String, String>()
                    // Only calls before the last user message are mapped. A repeated id takes the
                    // later name.
                    for (i in 0 until lastUserIndex) {
                        val msg = cleanedMessages[i]
                        if (msg.role == MessageRole.ASSISTANT && msg.toolCalls?.isNotEmpty() == true) {
                            msg.toolCalls!!.forEach { tc -> toolCallToName[tc.id] = tc.name }
                        }
                    }
                    cleanedMessages.mapIndexed { index, msg ->
                        if (index >= lastUserIndex || msg.role != MessageRole.TOOL || msg.toolCallId == null) {
                            msg
                        } else if (msg.content.contains("system-reminder", ignoreCase = false)) {
                            msg
                        } else {
                            val toolName = toolCallToName[msg.toolCallId]
                            // Example: a call id mapped to startup tool "x" gets "[x] ALREADY
                            // EXECUTED …" appended. Results of non-startup tools stay unchanged.
                            if (toolName != null && toolName in startupToolNames) {
                                msg.copy(content = msg.content + "\n<system-reminder>[$toolName] ALREADY EXECUTED - DO NOT REPEAT - GOTO NEXT STEP IMMEDIATELY</system-reminder>")
                            } else msg
                        }
                    }
                } else cleanedMessages
            } else cleanedMessages

            // 11.8 注入时间上下文 — 附加到最后一条 user 消息
            val injectedMessages = run {
                // Uses the device's default time zone and locale, so the weekday name follows the
                // system language.
                val currentTime = ZonedDateTime.now()
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss (EEEE)", Locale.getDefault())
                val timeContext = "[当前时间: ${currentTime.format(formatter)} ${currentTime.zone.id}]\n\n"
                val lastUserIndex = deduplicated.indexOfLast { it.role == MessageRole.USER }
                // With no user message at all, the time text becomes its own USER message with the
                // fixed id "time_context", placed first.
                if (lastUserIndex < 0) {
                    val timeMessage = Message(
                        id = "time_context",
                        role = MessageRole.USER,
                        content = timeContext.trimEnd(),
                        timestamp = System.currentTimeMillis()
                    )
                    listOf(timeMessage) + deduplicated
                } else {
                    val target = deduplicated[lastUserIndex]
                    val modified = target.copy(content = timeContext + target.content)
                    // The list is copied, so deduplicated itself is not modified.
                    deduplicated.toMutableList().apply { this[lastUserIndex] = modified }
                }
            }

            // 12.5 注入用户记忆 — 合并到第一条 user 消息
            val memoryFile = File(File(executor.context.filesDir, "memory"), "MEMORY.md")
            // A missing or unreadable file yields an empty string, and then no memory is injected.
            val memoryContent = if (memoryFile.exists()) {
                try { memoryFile.readText() } catch (e: Exception) {
                    Log.e("MainRunner", "Failed to read memory file", e); ""
                }
            } else ""

            // A whitespace-only file is also skipped.
            if (memoryContent.isNotBlank()) {
                val memoryContext = "[用户记忆]\n$memoryContent\n[/用户记忆]\n\n"
                // This runs after time injection. With a single user message both blocks land on
                // it, memory first: "[用户记忆]…[/用户记忆]\n\n[当前时间: …]\n\n" followed by the text.
                val firstUserIndex = injectedMessages.indexOfFirst { it.role == MessageRole.USER }
                if (firstUserIndex < 0) {
                    listOf(
                        Message(
                            id = "memory_context",
                            role = MessageRole.USER,
                            content = memoryContext.trimEnd(),
                            timestamp = System.currentTimeMillis()
                        )
                    ) + injectedMessages
                } else {
                    val target = injectedMessages[firstUserIndex]
                    val modified = target.copy(content = memoryContext + target.content)
                    injectedMessages.toMutableList().apply { this[firstUserIndex] = modified }
                }
            } else injectedMessages
        }

        // 13. 执行 LLM 调用
        executor.chatService.streamChat(finalMessages, tools, chatConfig, context, maxTokens = targetTokens)
            .collect(ResponseCollector(executor, finalMessages, input, existingConversation, collector, 1))
    }
}
