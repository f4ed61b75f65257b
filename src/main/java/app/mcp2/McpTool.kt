/*
 * Wraps one tool definition reported by an MCP server so the tool registry can list and call it.
 * The registry name, schema and description come from the definition. execute forwards the
 * arguments to the same server over the client, choosing SSE or plain requests by the server's
 * transport, and turns the returned content blocks into one text result.
 */
package app.mcp2

import android.util.Log
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.mcp.model.McpToolDefinition
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * One tool of an MCP server in the tool registry, named "<server>__<tool>" when toolPrefix is
 * set; a call is sent to the server as JSON-RPC tools/call.
 */
class McpTool(
    private val client: McpClient,
    private val definition: McpToolDefinition,
    toolPrefix: Boolean = true
) : ToolDefinition2 {
    override val id: String? = null
    /**
     * With server "files" and tool "read" the name is "files__read"; the call itself always sends
     * the unprefixed definition name.
     */
    override val name = if (toolPrefix) "${client.serverConfig.name}__${definition.name}" else definition.name
    override val title = definition.name
    override val description = definition.description
    override val tags = emptyList<String>()
    /**
     * A server that gives no input schema gets an empty object schema.
     */
    override val parameters = definition.inputSchema ?: buildJsonObject { put("type", "object") }
    override val isAvailable = true
    override val loadMode = ToolLoadMode.DEFAULT

    /** Text blocks are joined by newlines, other blocks kept as JSON; isError makes a failure. */
    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        val params = buildJsonObject { put("name", definition.name); put("arguments", arguments) }
        return try {
            val result = if (client.serverConfig.transport == "sse") client.sendSseRequest("tools/call", params)
                else client.sendRequest("tools/call", params)
            val obj = result.jsonObject
            // With a text block "a" followed by an image block, the result is "a", then the image
            // block's JSON on the next line. A missing content array falls back to the whole
            // result's JSON.
            val text = obj["content"]?.jsonArray?.joinToString("\n") { block ->
                val b = block.jsonObject
                if (b["type"]?.jsonPrimitive?.content == "text") b["text"]?.jsonPrimitive?.content ?: "" else b.toString()
            } ?: result.toString()
            if (obj["isError"]?.jsonPrimitive?.booleanOrNull == true) ToolFailure(text) else ToolSuccess(text)
        } catch (e: Exception) {
            Log.e("McpTool", "MCP 工具调用失败 [$name]: ${e.message}", e)
            // Any exception here, including a result that is not a JSON object, is reported as
            // retryable.
            ToolFailure("MCP 工具调用失败: ${e.message}", shouldRetry = true)
        }
    }
}
