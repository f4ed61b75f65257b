/*
 * Exposes the agent manager to the model as four tools, with one instance per kind. The kind fixes
 * the name, the single string argument in the schema and the branch execute takes. Every branch
 * answers with plain text lines built by describe. Only start_agent does more than read: it sends
 * a navigation event through the execution context.
 */
package app.log

import agent.AgentConfig
import agent.AgentManager
import app.agent.event.NavigateToAgent
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The multi-agent tools, by kind: 0 list_agents, 1 search_agents, 2 start_agent (opens the
 * agent's own conversation on screen), 3 get_agent (one agent's definition).
 */
class AgentTool(private val agentManager: AgentManager, private val kind: Int) : ToolDefinition2 {
    override val id: String? = null
    /**
     * Any kind other than 0, 1 or 2 falls to get_agent, so kind 3 and out-of-range values behave
     * alike.
     */
    override val name = when (kind) { 0 -> "list_agents"; 1 -> "search_agents"; 2 -> "start_agent"; else -> "get_agent" }
    override val title = when (kind) {
        0 -> "列出所有可用的专业 Agent"
        1 -> "按名称、描述或标签搜索 Agent"
        2 -> "启动一个 Agent，打开与它的对话"
        else -> "查看一个 Agent 的详细信息"
    }
    override val description = title
    override val tags = emptyList<String>()
    override val isAvailable = true
    override val loadMode = ToolLoadMode.DEFAULT
    override val parameters = buildJsonObject {
        put("type", "object")
        // Kind 0 takes no arguments, kind 1 requires query, and kinds 2 and 3 require agent_id.
        val key = if (kind == 1) "query" else "agent_id"
        if (kind != 0) {
            putJsonObject("properties") { putJsonObject(key) { put("type", "string") } }
            putJsonArray("required") { add(JsonPrimitive(key)) }
        }
    }

    private fun describe(agent: AgentConfig) = agent.definition.let { "- ${it.id}: ${it.name} — ${it.description}" }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        if (kind == 0) {
            val agents = agentManager.getEnabledAgents()
            return ToolSuccess(if (agents.isEmpty()) "没有可用的 Agent" else agents.joinToString("\n") { describe(it) })
        }
        val key = if (kind == 1) "query" else "agent_id"
        // A missing key or a JSON null ends the call with a failure that names the key.
        val value = arguments[key]?.jsonPrimitive?.contentOrNull ?: return ToolFailure("$key cannot be empty")
        if (kind == 1) {
            val found = agentManager.searchAgents(value)
            return ToolSuccess(if (found.isEmpty()) "没有匹配「$value」的 Agent" else found.joinToString("\n") { describe(it) })
        }
        val agent = agentManager.getAgent(value) ?: return ToolFailure("Agent not found: $value")
        if (kind == 2) {
            // For agent_id "coder" the event carries "coder", the conversation id "magent_coder"
            // and the definition's name. When the context has no onEvent handler, no event is
            // sent.
            context.onEvent?.invoke(NavigateToAgent(value, "magent_$value", agent.definition.name))
            return ToolSuccess("已打开与「${agent.definition.name}」的对话")
        }
        // joinToString separates tool names with ", ", and an empty tool list prints the fallback
        // word instead.
        return ToolSuccess(describe(agent) + "\n工具: " + agent.definition.tools.joinToString().ifEmpty { "全部" })
    }
}
