/*
 * Turns a tool call with "to", "subject" and "body" strings into a UniversalMessage and hands it
 * to the message bus without waiting for the recipient. The "to" string is mapped to a typed
 * address by its scheme prefix. The sender is derived from the calling session's id. The JSON
 * schema in parameters declares the same three keys that execute reads and checks again. Bad input
 * and send errors come back as ToolFailure values, while a completed send returns ToolSuccess
 * carrying the message id.
 */
package app.chat3

import agent.AgentManager
import agent.messages.AgentAddress
import agent.messages.BroadcastAddress
import agent.messages.ComponentAddress
import agent.messages.ConversationAddress
import agent.messages.ServiceAddress
import agent.messages.TopicAddress
import agent.messages.UniversalMessage
import agent.messages.UniversalMessageBus
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * 发送消息工具
 *
 * 异步发送消息给其他 Agent 或系统组件。
 */
class SendMessageTool(
    private val messageBus: UniversalMessageBus,
) : ToolDefinition2 {
    lateinit var agentManager: AgentManager

    override val id: String? = null
    override val name = "send_message"
    override val description = """
        向 Agent 或其他系统组件发送异步消息。

        **发送给 Agent：**
        - 格式：to="agent://agent_id" (例如 "agent://translator", "agent://coder")
        - 使用 list_agents 查找可用的 agent
        - Agent 会在其自己的会话上下文中处理消息
        - **Agent 完成后会自动回复到当前对话**

        **使用方式：**
        1. 发送消息后，工具立即返回（不等待 agent 完成）
        2. Agent 在后台处理任务
        3. 处理完成后，Agent 的回复会自动出现在当前对话中
        4. 你可以继续处理其他任务，无需等待

        **示例场景：**
        - "请 translator 翻译这段英文" → 发送后继续，稍后收到翻译结果
        - "让 coder 审查这段代码" → 发送后继续，稍后收到审查报告

        **何时使用 send_message vs start_agent：**
        - 使用 send_message：需要委派特定任务给 agent（异步，Agent 会自动回复）
          示例："请 translator 翻译这段文字"、"请 coder 审查这段代码"
        - 使用 start_agent：想要与 agent 开始交互式对话
          示例：用户说"我想和翻译 agent 聊天"

        **地址格式：**
        - agent://[agent_id] - 发送给特定 agent
        - service://[service_name] - 发送给系统服务
        - topic://[topic_name] - 发布给所有订阅者
        - broadcast://* - 发送给所有注册的处理器

        **注意**：此工具为异步模式，适合耗时任务。Agent 回复会自动显示在对话中。
    """.trimIndent()
    override val title = "向 Agent 或系统组件发送异步消息，Agent 完成后回复到当前对话"
    override val tags = emptyList<String>()
    override val isAvailable = true
    override val loadMode = ToolLoadMode.DEFAULT
    val requiresConfirmation = false
    val aliases: List<String> = emptyList()

    /**
     * JSON Schema object with three string properties, all listed as required, matching the keys
     * execute reads.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("to") {
                put("type", "string")
                put("description", """目标地址。对于 agent，使用 'agent://agent_id' 格式。
                    使用 list_agents 查找可用的 agent 及其 ID。
                    示例：'agent://translator', 'service://email', 'topic://notifications'""")
            }
            putJsonObject("subject") {
                put("type", "string")
                put("description", "消息主题/类型")
            }
            putJsonObject("body") {
                put("type", "string")
                put("description", "消息内容")
            }
        }
        putJsonArray("required") {
            add("to")
            add("subject")
            add("body")
        }
    }

    override suspend fun execute(
        params: JsonObject,
        context: ExecutionContext
    ): ToolResult {
        // A missing key returns ToolFailure, but a JSON null passes as the text "null", since
        // JsonNull's content is that string.
        val to = params["to"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: to")

        val subject = params["subject"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: subject")

        val body = params["body"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: body")

        // 解析地址
        val destinationAddress = when {
            to.startsWith("agent://") -> {
                val agentId = to.removePrefix("agent://")
                // 验证 Agent 是否存在
                if (agentManager.getAgent(agentId) != null) {
                    AgentAddress(agentId)
                } else {
                    null
                }
            }
            to.startsWith("service://") -> ServiceAddress(to.removePrefix("service://"))
            to.startsWith("topic://") -> TopicAddress(to.removePrefix("topic://"))
            to.startsWith("component://") -> ComponentAddress(to.removePrefix("component://"))
            to == "broadcast://*" -> BroadcastAddress
            else -> null
        } ?: return ToolFailure("Invalid address format: $to")

        // 确定源地址
        val sourceAddress = when {
            // A session id of the form "magent_{agentId}" marks the caller as an agent. For
            // example, "magent_coder" becomes AgentAddress("coder"), and any other id becomes a
            // ConversationAddress.
            context.sessionId.startsWith("magent_") -> {
                // 提取 agentId（格式是 "magent_{agentId}"）
                val agentId = if (context.sessionId.startsWith("magent_")) {
                    context.sessionId.removePrefix("magent_")
                } else {
                    null
                }
                AgentAddress(agentId ?: "unknown")
            }
            else -> ConversationAddress(context.sessionId)
        }

        // 创建消息
        val message = UniversalMessage(
            from = sourceAddress,
            to = destinationAddress,
            subject = subject,
            body = body,
            headers = emptyMap()
        )

        // 发送消息
        return try {
            // Success is reported as soon as send returns. Any Exception thrown by send is turned
            // into a ToolFailure instead of propagating out of execute.
            messageBus.send(message)

            // 立即返回，告知 agent 消息已发送
            ToolSuccess(
                """
                📤 已发送消息到 $to

                消息 ID: ${message.id}

                Agent 完成后会自动回复到当前对话。你可以继续处理其他任务。
            """.trimIndent())
        } catch (e: Exception) {
            // If the exception carries no message, the text ends in "null".
            ToolFailure("发送消息失败: ${e.message}")
        }
    }
}
