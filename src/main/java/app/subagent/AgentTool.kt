/*
 * Wraps one sub-agent definition as a tool. Its schema asks for a single string task. The call
 * builds one user message from that task and runs the shared LlmAgent with the resolved tools and
 * the current config, with only the system prompt replaced. It collects the run's state flow to
 * the end, appending every final answer and keeping the last error, and then maps the outcome to
 * failure or success.
 */
package app.subagent

import app.agent.LlmAgent
import app.config.ActionRefProvider
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.llm.model.ToolDefinition
import com.lorlarix.osbot.subagent.model.SubSolsaNex
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The `agent_<name>` tool of one sub-agent: runs the task it is given as a turn of its own, with
 * the sub-agent's prompt and tools, and returns the sub-agent's final answer.
 */
class AgentTool(
    private val definition: SubSolsaNex,
    private val agentLoop: LlmAgent,
    private val resolvedTools: List<ToolDefinition>,
    private val systemPrompt: String,
    private val configProvider: ActionRefProvider
) : ToolDefinition2 {
    /**
     * identifier is just another name for name.
     */
    val identifier: String get() = name
    override val id: String? = null
    /**
     * For example, a definition named "x" gives the tool name "agent_x".
     */
    override val name = "agent_${definition.name}"
    override val title = definition.description
    override val description = definition.description
    override val tags = emptyList<String>()
    override val isAvailable = true
    override val loadMode = ToolLoadMode.DEFAULT
    /**
     * A JSON Schema object whose one property, task, is required.
     */
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("task") { put("type", "string"); put("description", "交给该子智能体完成的任务") }
        }
        putJsonArray("required") { add(kotlinx.serialization.json.JsonPrimitive("task")) }
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        // An absent or JSON-null task returns the failure at once, and the sub-agent does not run.
        val task = arguments["task"]?.jsonPrimitive?.contentOrNull ?: return ToolFailure("task cannot be empty")
        // Every FinalResult is appended without a separator, so several answers are joined
        // together.
        val output = StringBuilder()
        // A later Error replaces an earlier one.
        var error: String? = null
        // The config is read on every call, so current settings apply, with only the system prompt
        // overridden.
        val config = configProvider.get().copy(systemPrompt = systemPrompt)
        // The sub-agent's own stream stays out of the calling conversation's screen.
        agentLoop.run(
            listOf(Message(id = UUID.randomUUID().toString(), role = MessageRole.USER, content = task)),
            resolvedTools, config, context.copy(onEvent = null), definition.maxIterations
        ).collect { state ->
            when (state) {
                is LlmAgent.LlmAgentState.FinalResult -> output.append(state.message.content)
                is LlmAgent.LlmAgentState.Error -> error = state.error
                else -> {}
            }
        }
        // Any error makes the result a failure, even when some output was collected.
        return error?.let { ToolFailure("Sub-agent ${definition.name} failed: $it") } ?: ToolSuccess(output.toString())
    }
}
