/*
 * Carries one user turn into the LLM agent's tool-calling loop and turns the agent's states into
 * ProcessingState values for its collector. It first makes sure the conversation exists and stores
 * the user message, then picks the tool list by mode. The history is cut to the message limit and
 * repaired so that it starts at a user message, keeps only the last of the trailing user messages
 * and has no tool calls missing their results. The current time goes in front of the first user
 * message before LlmAgent.run starts with the mode's system prompt and iteration cap. User and
 * tool messages from the loop are stored here as they arrive.
 */
package app.conversation

import android.os.Build
import android.util.Log
import app.agent.LlmAgent.LlmAgentState
import app.tools3.ExecutionContext
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.llm.model.ToolDefinition
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import app.agent.event.UserInput

/**
 * Runs inside the flow built by ConversationRunner.process, so each collection of that flow
 * replays the whole turn and saves the user message again.
 */
internal suspend fun FlowCollector<ProcessingState>.processInput(
    input: UserInput,
    mode: RunMode,
    deps: ConversationRunner,
    useConversationManager: Boolean
) {
    Log.d("ConversationRunner", "Processing user input: " + input.text)

    // 获取或创建会话
    val conversationTitle = when (mode) {
        is RunMode.MainMode -> input.text.take(50)
        is AgentBasedMode -> "[${mode.agent.definition.name}] ${input.text.take(30)}"
    }
    // The title comes from the input: its first 50 characters in main mode, or the agent
    // definition's name in brackets followed by the first 30 characters, e.g. "[Helper] remind me
    // to...".
    deps.conversationManager.getOrCreateConversation(input.conversationId, conversationTitle)

    // 保存用户消息 - 根据 useConversationManager 选择不同的方式
    val userMessageId = UUID.randomUUID().toString()
    // Images stay null rather than an empty list when the input has none.
    val userMessage = Message(
        id = userMessageId,
        role = MessageRole.USER,
        content = input.text,
        images = input.images.takeIf { it.isNotEmpty() }
    )
    // With the manager, whatever saveUserMessage returns becomes the history for the LLM; the
    // other branch sends only the new message, so the model sees no earlier turns.
    val existingMessages = if (useConversationManager) {
        deps.conversationManager.saveUserMessage(userMessage, input.conversationId)
    } else {
        // This branch stores the message itself, notifies observers of the conversation and bumps
        // the conversation's updatedAt.
        deps.conversationRepository.saveMessage(userMessage, input.conversationId)

        // 手动发射事件
        deps.eventNotifier.emitMessage(input.conversationId)

        // 更新会话时间
        deps.conversationRepository.getConversation(input.conversationId)?.let { conv ->
            deps.conversationRepository.saveConversation(
                conv.copy(updatedAt = System.currentTimeMillis())
            )
        }

        listOf(userMessage)
    }

    // 获取 LLM 配置和工具
    val llmConfig = mode.llmConfig

    val tools: List<ToolDefinition> = when (mode) {
        is RunMode.MainMode -> {
            // 统计已授予的权限
            val permissions = mutableSetOf(
                "android.permission.READ_SMS",
                "android.permission.SEND_SMS",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
                "android.permission.CALL_PHONE",
                "android.permission.READ_CALL_LOG",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            )
            // From API 33 image access is checked through READ_MEDIA_IMAGES and on earlier
            // versions through READ_EXTERNAL_STORAGE, so the set holds 11 names either way.
            if (Build.VERSION.SDK_INT >= 33) {
                permissions.add("android.permission.READ_MEDIA_IMAGES")
            } else {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE")
            }
            // The granted count only goes to the log, e.g. "Granted permissions: 4 of 11"; the
            // tool list below depends on the blocklist alone.
            val grantedPermissions = permissions.filter { deps.permissionManager.hasPermission(it) }
            Log.d(
                "ConversationRunner",
                "Granted permissions: " + grantedPermissions.toSet().size + " of " + permissions.size
            )
            // A null blocklist is passed on unchanged.
            deps.toolRegistry.getAvailableDefinitions(
                blockedTools = mode.toolBlocklist
            )
        }
        is AgentBasedMode -> {
            // Tools whose names start with list_agents, search_agents, start_agent or agent_ are
            // dropped first. A non-empty tools list in the definition then acts as an allowlist
            // and the blocklist is ignored. With an empty list the blocklist applies, and a null
            // blocklist keeps everything. For example, tools = [send_sms] keeps only send_sms even
            // if the blocklist names it.
            val agentConfig = mode.agent
            // Each kept tool's title becomes the description in the definition sent to the LLM.
            agentConfig.toolRegistry.getAllTools()
                .filter { tool ->
                    // 排除 agent 管理工具（防止递归）
                    !tool.name.startsWith("list_agents") &&
                    !tool.name.startsWith("search_agents") &&
                    !tool.name.startsWith("start_agent") &&
                    !tool.name.startsWith("agent_") &&
                    // 根据 Agent 的工具配置过滤
                    if (agentConfig.definition.tools.isNotEmpty()) {
                        tool.name in agentConfig.definition.tools
                    } else {
                        !(agentConfig.definition.toolBlocklist?.contains(tool.name) ?: false)
                    }
                }
                .map { tool ->
                    com.lorlarix.osbot.llm.model.ToolDefinition(
                        name = tool.name,
                        description = tool.title,
                        parameters = tool.parameters
                    )
                }
        }
    }

    // 确定 system prompt
    val systemPrompt = mode.systemPrompt

    // 创建执行上下文
    val context = ExecutionContext(
        userId = "default_user",
        sessionId = input.conversationId,
        permissionManager = deps.permissionManager,
        onEvent = { deps.eventNotifier.eventFlow.tryEmit(it) }
    )

    // 读取消息数量限制设置
    val messageLimit = deps.settingsRepository.settingsStore.maxLlmContextMessagesFlow.first() ?: 20

    // 应用消息数量限制
    var limitedMessages = if (existingMessages.size > messageLimit) {
        // Keeps the newest messages up to the limit, which is 20 when the setting is null; e.g. 35
        // messages with a limit of 20 keep indices 15 to 34.
        existingMessages.takeLast(messageLimit)
    } else {
        existingMessages.toList()
    }

    // 修正消息序列，避免破坏工具调用序列
    // 逻辑：
    // 1. 删除第一条 USER 消息之前的内容
    // 2. 如果最后一条之前是连续的 USER 消息 -> 删除这些连续的 USER 消息，保留最后一条消息
    val firstUserPosition = limitedMessages.indexOfFirst { it.role == MessageRole.USER }
    // A cut can start in the middle of a sequence, so everything before the first user message
    // goes; with no user message the index is -1 and nothing is removed.
    if (firstUserPosition > 0) {
        limitedMessages = limitedMessages.subList(firstUserPosition, limitedMessages.size)
    }
    if (limitedMessages.size > 1) {
        // Walks back over user messages sitting directly before the last one; e.g. roles [U, A, U,
        // U, U] stop at 2 and become [U, A, U], keeping only the newest of the trailing user
        // messages.
        var userRunStart = limitedMessages.size - 1
        while (userRunStart > 0 && limitedMessages[userRunStart - 1].role == MessageRole.USER) {
            userRunStart--
        }
        // When the walk did not move, there is nothing to drop and the list stays as it is.
        if (userRunStart != limitedMessages.size - 1) {
            limitedMessages = limitedMessages.subList(0, userRunStart) + limitedMessages.last()
        }
    }

    // 清理不完整的工具调用序列
    val cleanedMessages = mutableListOf<Message>()
    var index = 0
    while (index < limitedMessages.size) {
        val message = limitedMessages[index]
        val toolCalls = message.toolCalls
        // An assistant message with tool calls is kept only if the run of TOOL messages right
        // after it answers every call id.
        if (message.role == MessageRole.ASSISTANT && !toolCalls.isNullOrEmpty()) {
            // 检查后续是否有完整的 TOOL 消息
            val expectedToolCallIds = toolCalls.map { it.id }.toSet()
            val foundToolCallIds = mutableSetOf<String>()

            // 向后查找 TOOL 消息
            var nextIndex = index + 1
            // Only TOOL messages that directly follow count; the first message of another role
            // ends the search.
            while (nextIndex < limitedMessages.size &&
                   limitedMessages[nextIndex].role == MessageRole.TOOL) {
                limitedMessages[nextIndex].toolCallId?.let { foundToolCallIds.add(it) }
                nextIndex++
            }

            // Extra results with unknown ids do not matter; e.g. calls {a, b} answered only by a
            // fail the check, so the assistant message and result a are skipped together.
            if (!foundToolCallIds.containsAll(expectedToolCallIds)) {
                // 工具调用不完整，跳过此消息及其后的 TOOL 消息
                Log.w("MessageUtils",
                    "Incomplete tool sequence: expected=$expectedToolCallIds, found=$foundToolCallIds")
                // When the text part is blank, the whole assistant message is dropped; otherwise
                // it stays as plain text without its calls.
                if (message.content.isNotBlank()) {
                    // 保留文本内容部分
                    cleanedMessages.add(message.copy(toolCalls = null))
                }
                // Jumps past the TOOL messages already scanned so they are not added on their own.
                index = nextIndex
                continue
            }
        }
        // Complete sequences are copied one message at a time, and their TOOL messages are added
        // on the following passes.
        cleanedMessages.add(message)
        index++
    }

    // 生成当前时间上下文
    val timeContext = buildString {
        append("[当前时间: ")
        // A single now value supplies both the formatted time and the zone id, so the two agree.
        val now = ZonedDateTime.now()
        // The pattern gives the date, the 24-hour time and the weekday name in the device's
        // default locale.
        append(now.format(
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss (EEEE)", Locale.getDefault())
        ))
        append(" ")
        append(now.zone.id)
        // The blank line separates the time line from the user's own text.
        append("]\n\n")
    }

    // 在消息中加入时间上下文
    val allMessages: List<Message> = kotlin.run {
        val firstUserIndex: Int = cleanedMessages.indexOfFirst { it.role == MessageRole.USER }
        // With no user message left, a synthetic one with the fixed id time_context goes at the
        // front and carries only the time, trimmed of its trailing newlines.
        if (firstUserIndex < 0) {
            // 没有用户消息，添加新的用户消息在开头
            val newUserMessage = Message(
                id = "time_context",
                role = MessageRole.USER,
                content = timeContext.trim(),
                timestamp = System.currentTimeMillis()
            )
            listOf(newUserMessage) + cleanedMessages
        } else {
            // 在第一条用户消息的内容开头添加时间
            val firstUserMsg: Message = cleanedMessages[firstUserIndex]
            // The prefix lives only in this copy sent to the LLM; the user message saved earlier
            // keeps its plain text.
            val updatedMessage: Message = firstUserMsg.copy(
                content = timeContext + firstUserMsg.content
            )
            cleanedMessages.toMutableList().apply {
                set(firstUserIndex, updatedMessage)
            }
        }
    }

    // 使用 LLM Agent 处理工具调用循环
    deps.llmAgent.run(
        messages = allMessages,
        tools = tools,
        config = llmConfig.copy(
            systemPrompt = systemPrompt
        ),
        context = context,
        maxIterations = mode.maxIterations
    ).collect { llmState ->
        when (llmState) {
            is LlmAgentState.Progress -> {
                // 将新产生的消息保存到数据库
                // 只保存非 ASSISTANT 消息（USER 和 TOOL）
                if (llmState.message.role != MessageRole.ASSISTANT) {
                    // Assistant messages are left to ConversationRunner.process, which stores them
                    // on each LLMResponse state.
                    if (useConversationManager) {
                        deps.conversationManager.saveMessages(arrayListOf(llmState.message), input.conversationId)
                    } else {
                        // This is the same split as for the user message: without the manager,
                        // each message is written to the repository and observers are notified
                        // directly.
                        deps.conversationRepository.saveMessage(llmState.message, input.conversationId)
                        deps.eventNotifier.emitMessage(input.conversationId)
                    }
                }

                // 发送进度更新
                emit(
                    ProcessingState.Processing(
                        iteration = llmState.iteration,
                        message = llmState.message
                    )
                )
            }

            is LlmAgentState.LLMResponse -> {
                // LLM 响应，发送进度更新
                emit(
                    ProcessingState.LLMResponse(
                        iteration = llmState.iteration,
                        message = llmState.message
                    )
                )
            }

            is LlmAgentState.ToolExecutionStart -> {
                // 工具执行开始，发送进度更新
                emit(
                    ProcessingState.ToolExecutionStart(
                        iteration = llmState.iteration,
                        toolNames = llmState.toolNames
                    )
                )
            }

            is LlmAgentState.ToolExecutionComplete -> {
                // 工具执行完成，发送进度更新
                emit(
                    ProcessingState.ToolExecutionComplete(
                        iteration = llmState.iteration,
                        successCount = llmState.successCount,
                        failureCount = llmState.failureCount
                    )
                )
            }

            is LlmAgentState.FinalResult -> {
                // 最终结果，发送完成状态
                emit(
                    ProcessingState.Complete(
                        finalResult = llmState.message.content
                    )
                )
            }

            is LlmAgentState.Error -> {
                // 错误状态
                emit(ProcessingState.Error(llmState.error))
            }
        }
    }
}
