package agent.messages

import android.util.Log
import app.agent.event.UserInput
import app.agent2.LlmSettingsRepository
import app.conversation.AgentBasedMode
import app.conversation.ConversationRunner
import app.conversation.RunMode.MainMode
import app.conversation.ProcessInputCoroutine
import app.events.ConversationFlows
import app.prompt.PromptManager
import app.subagent.SubAgentManager
import agent.AgentConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

/**
 * Handles incoming messages for an Agent by converting them to Conversation Core format
 * and processing through the conversation system.
 *
 * 消息处理器：当接收 UniversalMessage 时，将其转为 UserInput 并通过 ConversationRunner 处理。
 *
 * 对于主会话（agent == null），带 replyTo 的入站消息视为 Agent 回复，交由主会话继续处理。
 */
class AgentMessageHandler(
    private val agent: AgentConfig?,
    private val toolRegistry: ConversationRunner?,
    private val settingsRepository: LlmSettingsRepository,
    private val eventNotifier: ConversationFlows,
    private val sessionStore: PromptManager?,
    private val config: SubAgentManager?,
) {
    /** 消息发送方地址（Agent 自身或主会话） */
    val selfAddress: MessageAddress = agent?.let { AgentAddress(it.definition.id) } ?: ConversationAddress("default_conversation")

    /**
     * 处理入站消息：转为 UserInput，通过 ConversationRunner 处理，返回响应消息。
     *
     * 主会话（agent == null）收到带 replyTo 的消息时，将回复内容包装成 UserInput，以主会话身份处理，不返回响应。
     */
    suspend fun handleMessage(message: UniversalMessage): UniversalMessage? {
        // The fallback name is used only in log lines and never in outgoing messages.
        val agentName = agent?.definition?.name ?: "主会话"
        Log.d("AgentMessageHandler", "[$agentName] received message: ${message.id}")

        // ====== Special case: main conversation receiving a reply from an agent ======
        if (message.replyTo != null && agent == null) {
            // A missing agent_name header falls back to the generic "Agent" label in the reply
            // text.
            val replySubject = message.headers["agent_name"] ?: "Agent"
            val replyText = "📬 来自 $replySubject 的回复\n\n${message.body}\n"
            val userInput = UserInput(replyText, "default_conversation")

            val mainSettings = settingsRepository.observeConfig(settingsRepository.selectedModelId.first()).first()
            // This path needs sessionStore and config to be non-null, or the !! throws before any
            // processing starts.
            val sysPrompt = sessionStore!!.promptFlow.first()
            // The right-hand config refers to the constructor property, because the local declared
            // here shadows it only from the next line on.
            val config = config!!.subAgentsConfig?.osagentDisabledTools
            val mainMode = MainMode(mainSettings, sysPrompt, config)

            try {
                // Collecting with an empty body drains the flow just to run it, so the produced
                // output is discarded.
                ProcessInputCoroutine(userInput, mainMode, toolRegistry, isAgentConversation = true)
                    .collect { }
            } catch (e: Exception) {
                // Failures are logged and swallowed, and the sender of the reply is never
                // notified.
                Log.e("AgentMessageHandler", "Error processing agent reply in main conversation", e)
            }
            // The main conversation never answers a reply, which prevents endless reply loops back
            // to the agent.
            return null
        }
        // ====== End special case ======

        // Convert message to user input format
        val inputText = convertMessageToInput(message)
        // This ID must match the one used for the main conversation elsewhere,
        // "default_conversation".
        val inputSessionId = getConversationId()

        Log.d("AgentMessageHandler", "Processing message for conversationId: $inputSessionId")

        // Create UserInput from message
        val userInput = UserInput(
            inputText,
            inputSessionId
        )

        val mainSettings = settingsRepository.observeConfig(settingsRepository.selectedModelId.first()).first()
        // Agents use their own definition, while the main conversation uses the global prompt and
        // its disabled tools.
        val mode = if (agent != null) {
            AgentBasedMode(llmConfig = mainSettings, agent = agent)
        } else {
            val sysPrompt = sessionStore!!.promptFlow.first()
            val config = config!!.subAgentsConfig?.osagentDisabledTools
            MainMode(mainSettings, sysPrompt, config)
        }
        // Filled in by the collector while the response is streamed
        val accumulatedContent = Ref.ObjectRef<String>()
        // Starting from an empty string keeps the response body non-null when the collector
        // appends nothing.
        accumulatedContent.element = ""
        val hasError = Ref.BooleanRef()

        try {
            // Process through conversation system and collect response
            ProcessInputCoroutine(userInput, mode, toolRegistry, isAgentConversation = true).collect(
                ResponseCollector(this, inputSessionId, hasError, accumulatedContent)
            )

            // Create response message
            return agent?.takeIf { message.replyTo == null }?.let {
                // Only agents return a response, and never to a reply, so the main conversation
                // yields null even on success.
                UniversalMessage(
                    from = selfAddress,
                    to = message.from,  // Reply to original sender
                    subject = if (hasError.element) "error" else "response",
                    body = accumulatedContent.element,
                    headers = mapOf(
                        "agent_name" to it.definition.name,
                        "agent_conversation_id" to inputSessionId,
                        "processing_time_ms" to (System.currentTimeMillis() - message.timestamp).toString()
                    ),
                    replyTo = message.id
                )
            }

        } catch (e: Exception) {
            // Errors thrown by the collector also land here, not only errors from setup.
            Log.e("AgentMessageHandler", "Error processing message in $agentName", e)

            // Create error response
            return agent?.takeIf { message.replyTo == null }?.let {
                // The error reply carries no headers, and the body may read "null" when the
                // exception has no message.
                UniversalMessage(
                    from = selfAddress,
                    to = message.from,
                    subject = "error",
                    body = "Error processing message: ${e.message}",
                    replyTo = message.id
                )
            }
        }
    }

    /**
     * Convert a UniversalMessage to appropriate input format for the conversation system.
     * 纯格式化方法，不做任何 Agent 特判。
     */
    private fun convertMessageToInput(message: UniversalMessage): String {
        return buildString {
            // This when has no else, so every new address subtype needs its own branch here.
            append("📨 来自 ${when (val sender = message.from) {
                is AgentAddress -> "Agent [${sender.agentId}]"
                is ConversationAddress -> "主会话"
                is ComponentAddress -> "组件 [${sender.componentId}]"
                is ServiceAddress -> "服务 [${sender.serviceId}]"
                is TopicAddress -> "主题 [${sender.topicName}]"
                is BroadcastAddress -> "广播"
            }} 的消息")
            append("\n\n")
            // An empty subject omits the whole subject line and its blank separator.
            if (message.subject.isNotEmpty()) {
                append("**主题**: ${message.subject}")
                append("\n\n")
            }
            append(message.body)
            append("\n")
            // The headers block appears only when headers exist, and a null value prints as
            // "null".
            if (message.headers.isNotEmpty()) {
                append("\n---\n**附加信息**:\n")
                message.headers.forEach { (key, value) ->
                    append("  • $key: $value")
                    append("\n")
                }
            }
        }
    }

    /** 获取当前会话 ID。主会话使用 "default_conversation"，Agent sub-conversation 使用 "magent_${agentId}" */
    private fun getConversationId(): String {
        // For example, an agent with id "a1" gets "magent_a1".
        return agent?.let { "magent_${it.definition.id}" } ?: "default_conversation"
    }

}
