/*
 * Stand-in for the LLM server the app talks to (a host these machines lack). It speaks the two
 * protocols app/openai uses, on loopback:
 *   POST {base}/chat/completions   OpenAI-compatible, streamed as SSE `data:` chunks and [DONE]
 *   POST {base}/messages           Anthropic messages API, streamed as SSE events
 * It computes every reply from the request, with no canned text:
 *   - last message a tool result          -> a reply that quotes the result
 *   - last user message has a line `/tool NAME {json}` -> a call of tool NAME with those arguments
 *   - a request to compress the history (the compactor's prompt) -> a summary built from the
 *     messages it was given: one line per message, cut to 40 characters
 *   - a request for a post-call report (its prompt asks for `action_items`, the call after `---`)
 *     -> the report as JSON: the summaries restate the call's lines, and each `/todo NAME {json}`
 *     in them is a to-do item for tool NAME with those arguments, described by the text before it
 *   - anything else                       -> a reply that restates the user's text
 * Point the app at it by setting the OpenAI (or Anthropic) base URL in the app's LLM settings to
 * the URL start() returns.
 */
package stub.llm

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class LlmStubServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val calls = AtomicInteger()

    /** Every request body received, oldest first. */
    val requests = mutableListOf<JsonObject>()

    /** The reply planned for one request: text, or one tool call. */
    private data class Reply(val text: String?, val toolName: String? = null, val toolArgs: JsonObject? = null)

    fun start(): String {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return "http://127.0.0.1:${server.address.port}/v1"
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        synchronized(requests) { requests += body }
        val anthropic = exchange.requestURI.path.endsWith("/messages")
        val reply = plan(body, anthropic)
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.bufferedWriter().use { out ->
            val events = if (anthropic) anthropicEvents(reply) else openAiEvents(reply)
            events.forEach { out.write(it); out.flush() }
        }
    }

    private fun text(content: JsonElement?): String = when (content) {
        is JsonPrimitive -> content.contentOrNull ?: ""
        is JsonArray -> content.joinToString("\n") { part ->
            val o = part.jsonObject
            o["text"]?.jsonPrimitive?.contentOrNull ?: o["content"]?.let { text(it) } ?: ""
        }
        else -> ""
    }

    private fun plan(body: JsonObject, anthropic: Boolean): Reply {
        val messages = body["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        val last = messages.lastOrNull() ?: return Reply("")
        val lastText = text(last["content"])
        val toolResult = last["role"]?.jsonPrimitive?.content == "tool" ||
            (anthropic && (last["content"] as? JsonArray)?.any { it.jsonObject["type"]?.jsonPrimitive?.content == "tool_result" } == true)
        if (toolResult) return Reply("工具返回：$lastText")
        if (lastText.contains("\"action_items\"")) return Reply(report(lastText.substringAfter("---\n").lines().filter { it.isNotBlank() }))
        if (lastText.contains("对话历史压缩器")) {
            val history = lastText.substringAfter("---\n").lines().filter { it.isNotBlank() }
            return Reply(history.joinToString("\n") { it.take(40) })
        }
        val command = lastText.lines().firstOrNull { it.trimStart().startsWith("/tool ") }?.trim()
        if (command != null) {
            val rest = command.removePrefix("/tool ").trim()
            val name = rest.substringBefore(' ')
            val args = rest.substringAfter(' ', "{}").ifBlank { "{}" }
            return Reply(null, name, Json.parseToJsonElement(args).jsonObject)
        }
        // The app prefixes the turn with a bracketed context line; the restatement leaves it out.
        val userText = lastText.lines().dropWhile { it.startsWith("[") || it.isBlank() }.joinToString("\n").ifBlank { lastText }
        return Reply("你说：$userText")
    }

    private fun report(lines: List<String>) = buildJsonObject {
        put("brief_summary", lines.joinToString("\n") { it.take(40) })
        put("detailed_summary", lines.joinToString("\n"))
        putJsonArray("action_items") {
            lines.filter { it.contains("/todo ") }.forEach { line ->
                val todo = line.substringAfter("/todo ").trim()
                add(buildJsonObject {
                    put("description", line.substringBefore("/todo ").substringAfter(": ").trim())
                    put("tool_name", todo.substringBefore(' '))
                    put("tool_args", todo.substringAfter(' ', "{}"))
                })
            }
        }
    }.toString()

    private fun sse(data: JsonObject, event: String? = null) =
        (if (event != null) "event: $event\n" else "") + "data: $data\n\n"

    private fun openAiEvents(reply: Reply): List<String> {
        val chunk = { delta: JsonObject, finish: String? ->
            sse(buildJsonObject {
                putJsonArray("choices") {
                    add(buildJsonObject { put("index", 0); put("delta", delta); put("finish_reason", finish) })
                }
            })
        }
        val events = mutableListOf<String>()
        if (reply.toolName != null) {
            val id = "call_${calls.incrementAndGet()}"
            events += chunk(buildJsonObject {
                putJsonArray("tool_calls") {
                    add(buildJsonObject {
                        put("index", 0); put("id", id); put("type", "function")
                        putJsonObject("function") { put("name", reply.toolName); put("arguments", reply.toolArgs.toString()) }
                    })
                }
            }, null)
            events += chunk(JsonObject(emptyMap()), "tool_calls")
        } else {
            reply.text.orEmpty().chunked(4).forEach { piece -> events += chunk(buildJsonObject { put("content", piece) }, null) }
            events += chunk(JsonObject(emptyMap()), "stop")
        }
        return events + "data: [DONE]\n\n"
    }

    private fun anthropicEvents(reply: Reply): List<String> {
        val events = mutableListOf(sse(buildJsonObject { put("type", "message_start") }, "message_start"))
        if (reply.toolName != null) {
            events += sse(buildJsonObject {
                put("index", 0)
                putJsonObject("content_block") { put("type", "tool_use"); put("id", "toolu_${calls.incrementAndGet()}"); put("name", reply.toolName) }
            }, "content_block_start")
            events += sse(buildJsonObject {
                put("index", 0)
                putJsonObject("delta") { put("type", "input_json_delta"); put("partial_json", reply.toolArgs.toString()) }
            }, "content_block_delta")
        } else {
            events += sse(buildJsonObject { put("index", 0); putJsonObject("content_block") { put("type", "text") } }, "content_block_start")
            reply.text.orEmpty().chunked(4).forEach { piece ->
                events += sse(buildJsonObject {
                    put("index", 0)
                    putJsonObject("delta") { put("type", "text_delta"); put("text", piece) }
                }, "content_block_delta")
            }
        }
        events += sse(buildJsonObject { put("index", 0) }, "content_block_stop")
        events += sse(buildJsonObject {
            putJsonObject("delta") { put("stop_reason", if (reply.toolName != null) "tool_use" else "end_turn") }
        }, "message_delta")
        return events
    }
}

private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()
