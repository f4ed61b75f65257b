/*
 * Turns the shared message history and tool list into a streaming request for one of two wire
 * formats. streamChat picks the path on each call from config.provider. The Anthropic request is
 * built and sent here, and the OpenAI-compatible one goes through ChatCompletionCall. The config's
 * baseUrl and apiKey win over the router's own. On the Anthropic path, failures reach the
 * collector as an ErrorEvent, while cancellation is rethrown.
 */
package app.openai

import android.util.Log
import app.coroutines.ClientHolder
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.llm.model.ToolDefinition
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import llm.client.ErrorEvent
import llm.client.LlmConfig
import llm.client.StreamEvent

/**
 * Routes each request by LlmConfig.provider: "anthropic" speaks the Anthropic messages API, any
 * other provider the OpenAI-compatible chat completions API. Both stream SSE.
 */
class ProviderRouter(val httpClient: ClientHolder) : LlmClient {
    /**
     * Fallback base URL, used when config.baseUrl is null; paths such as /messages are appended to
     * it.
     */
    val baseUrl: String = "https://llm.example/llm-proxy/mify/v1"
    /**
     * Fallback key, used when config.apiKey is null; with an empty key the Anthropic path sends no
     * x-api-key header.
     */
    val apiKey: String = ""

    override fun streamChat(messages: List<Message>, tools: List<ToolDefinition>, config: LlmConfig): Flow<StreamEvent> = flow {
        // The flow is cold: nothing is sent until it is collected, and each collection sends a new
        // request.
        if (config.provider == "anthropic") streamAnthropic(messages, tools, config) else ChatCompletionCall(this@ProviderRouter, messages, tools, config)(this)
    }

    fun buildOpenAiRequest(messages: List<Message>, tools: List<ToolDefinition>, request: LlmConfig): JsonObject = buildJsonObject {
        put("model", request.model)
        put("stream", true)
        put("temperature", request.temperature)
        put("top_p", request.topP)
        // max_tokens is sent only when the config sets it, whereas the Anthropic builder defaults
        // to 4096.
        request.maxTokens?.let { put("max_tokens", it) }
        putJsonArray("messages") {
            // The system prompt goes first as its own message, and only when it has non-blank
            // text.
            if (request.systemPrompt.isNotBlank()) addJsonObject { put("role", "system"); put("content", request.systemPrompt) }
            for (message in messages) addJsonObject {
                when (message.role) {
                    MessageRole.USER -> {
                        put("role", "user")
                        val images = message.images.orEmpty()
                        // Without images the content is a plain string. With one PNG it becomes an
                        // array of a text part and an image_url part whose url is
                        // "data:image/png;base64,<data>".
                        if (images.isEmpty()) put("content", message.content) else putJsonArray("content") {
                            addJsonObject { put("type", "text"); put("text", message.content) }
                            for (image in images) addJsonObject {
                                put("type", "image_url")
                                putJsonObject("image_url") { put("url", "data:${image.mimeType};base64,${image.base64Data}") }
                            }
                        }
                    }
                    MessageRole.ASSISTANT -> {
                        put("role", "assistant")
                        put("content", message.content)
                        val calls = message.toolCalls.orEmpty()
                        if (calls.isNotEmpty()) putJsonArray("tool_calls") {
                            for (call in calls) addJsonObject {
                                put("id", call.id)
                                put("type", "function")
                                // Arguments travel here as JSON text, while the Anthropic builder
                                // sends them as an object in input.
                                putJsonObject("function") { put("name", call.name); put("arguments", call.arguments.toString()) }
                            }
                        }
                    }
                    MessageRole.TOOL -> {
                        put("role", "tool")
                        // A TOOL message without a toolCallId is sent with an empty id.
                        put("tool_call_id", message.toolCallId ?: "")
                        put("content", message.content)
                    }
                }
            }
        }
        if (tools.isNotEmpty()) putJsonArray("tools") {
            for (tool in tools) addJsonObject {
                put("type", "function")
                putJsonObject("function") {
                    put("name", tool.name)
                    put("description", tool.description)
                    put("parameters", tool.parameters)
                }
            }
        }
    }

    /**
     * Anthropic wants tool results as user messages, so consecutive TOOL messages share one.
     */
    fun buildAnthropicRequest(messages: List<Message>, tools: List<ToolDefinition>, request: LlmConfig): JsonObject = buildJsonObject {
        put("model", request.model)
        put("stream", true)
        put("temperature", request.temperature)
        // Unlike the OpenAI request, max_tokens is always sent, defaulting to 4096, and top_p is
        // not sent.
        put("max_tokens", request.maxTokens ?: 4096)
        if (request.systemPrompt.isNotBlank()) put("system", request.systemPrompt)
        val turns = mutableListOf<Pair<String, MutableList<JsonObject>>>()
        for (message in messages) {
            // USER and TOOL messages both take the user role, because tool results travel as user
            // content.
            val role = if (message.role == MessageRole.ASSISTANT) "assistant" else "user"
            val blocks = buildJsonArray {
                when (message.role) {
                    MessageRole.TOOL -> addJsonObject {
                        put("type", "tool_result"); put("tool_use_id", message.toolCallId ?: ""); put("content", message.content)
                    }
                    else -> {
                        // Empty text is left out, so an assistant message holding only tool calls
                        // yields just tool_use blocks.
                        if (message.content.isNotEmpty()) addJsonObject { put("type", "text"); put("text", message.content) }
                        for (image in message.images.orEmpty()) addJsonObject {
                            put("type", "image")
                            putJsonObject("source") { put("type", "base64"); put("media_type", image.mimeType); put("data", image.base64Data) }
                        }
                        for (call in message.toolCalls.orEmpty()) addJsonObject {
                            put("type", "tool_use"); put("id", call.id); put("name", call.name); put("input", call.arguments)
                        }
                    }
                }
            }.map { it as JsonObject }
            val last = turns.lastOrNull()
            // Only a TOOL message is merged, and it joins whatever user-role turn came last.
            // Assistant(tool_use a, b), Tool(a), Tool(b) gives two turns: assistant, then one user
            // turn with two tool_result blocks. A USER message after them opens another user turn.
            if (last != null && last.first == role && message.role == MessageRole.TOOL) last.second += blocks
            else turns += role to blocks.toMutableList()
        }
        putJsonArray("messages") {
            for ((role, blocks) in turns) addJsonObject { put("role", role); put("content", JsonArray(blocks)) }
        }
        if (tools.isNotEmpty()) putJsonArray("tools") {
            for (tool in tools) addJsonObject {
                put("name", tool.name); put("description", tool.description); put("input_schema", tool.parameters)
            }
        }
    }

    private suspend fun kotlinx.coroutines.flow.FlowCollector<StreamEvent>.streamAnthropic(
        messages: List<Message>,
        tools: List<ToolDefinition>,
        config: LlmConfig
    ) {
        // nanoTime only tags this request's log lines and is not sent.
        val requestId = System.nanoTime()
        try {
            val url = "${config.baseUrl ?: baseUrl}/messages"
            val key = config.apiKey ?: apiKey
            Log.d("AnthropicClient", "[$requestId] Requesting URL: $url, model=${config.model}, messages=${messages.size}")
            httpClient.client.preparePost(url) {
                if (key.isNotEmpty()) header("x-api-key", key)
                header("anthropic-version", "2023-06-01")
                contentType(ContentType.Application.Json)
                setBody(buildAnthropicRequest(messages, tools, config))
            }.execute { response -> parseSseStream(response, requestId, this) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch, so the collector's cancellation
            // is not reported as an API error.
            throw e
        } catch (e: Exception) {
            Log.e("AnthropicClient", "Error calling Anthropic API", e)
            // Other failures end the flow with one ErrorEvent carrying the message and the
            // exception, instead of throwing to the collector.
            emit(ErrorEvent("Failed to call Anthropic API: ${e.message}", e))
        }
    }
}
