/*
 * Reads a Ktor HTTP response as a server-sent event stream and turns Anthropic-style event and
 * data line pairs into StreamEvents sent to the collector. A failed HTTP status produces a single
 * ErrorEvent and nothing else. While reading, the most recent event name decides how each
 * following data line is handled. Three maps keyed by content block index carry tool-use state
 * from content_block_start, through the input_json_delta chunks, to content_block_stop. Each
 * message_delta that has a delta emits a FinishedEvent, and a fallback FinishedEvent is emitted if
 * none arrived, unless an error ended the stream first.
 */
package app.openai

import android.util.Log
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import llm.client.ErrorEvent
import llm.client.FinishReason
import llm.client.FinishedEvent
import llm.client.StreamEvent
import llm.client.TextDeltaEvent
import llm.client.ToolCallArgsDeltaEvent
import llm.client.ToolCallCompleteEvent
import llm.client.ToolCallStartEvent

private const val TAG = "AnthropicClient"

/**
 * Parse Server-Sent Events stream from Anthropic API and emit corresponding [StreamEvent]s.
 *
 * Processes Anthropic's native SSE lines:
 * - `event:` lines identify event types (message_start, content_block_delta, etc.)
 * - `data:` lines contain JSON payloads
 * - `[DONE]` marks the final event
 *
 * @param response Ktor HTTP response containing the SSE stream
 * @param requestId unique request ID for logging correlation
 * @param collector Flow collector to emit parsed events into
 */
internal suspend fun parseSseStream(response: HttpResponse, requestId: Long, collector: FlowCollector<StreamEvent>) {
        val contentType = response.contentType()
        // Falls back to the literal "unknown" when neither header spelling is present, so the log
        // line always has a value.
        val requestIdHeader = response.headers["x-request-id"] ?: response.headers["X-Request-Id"] ?: "unknown"
        Log.d(TAG, "[$requestId] Response status: ${response.status.value}, content-type: $contentType, request-id: $requestIdHeader")
        Log.d(TAG, "[$requestId] Response headers: ${response.headers.entries().joinToString(", ") { "${it.key}=${it.value}" }}")

        // If response is not successful, try to read error body and report it
        if (!response.status.isSuccess()) {
            // Reading the error body can itself throw, so the exception is caught and a
            // placeholder text is used, and the ErrorEvent is still emitted.
            val errorBody = try { response.bodyAsText() } catch (e: Exception) { "Unable to read error body" }
            Log.e(TAG, "API error ${response.status.value}: $errorBody")
            collector.emit(ErrorEvent("Anthropic API error: ${response.status.value} - $errorBody", null))
            // Returning here skips the finalization block, so a failed status yields the
            // ErrorEvent and no FinishedEvent.
            return
        }

        val channel = response.bodyAsChannel()
        // Stays set across data lines until the next event line replaces it. A data line that
        // comes before any event line matches no branch of the event dispatch below, though it is
        // still checked for an error object.
        var currentEvent = ""
        // Set by message_delta and read after the loop to decide whether a fallback FinishedEvent
        // is needed.
        var finalized = false
        var eventCount = 0
        var firstLine: String? = null
        // Only controls the debug logging of the first ten raw lines.
        var lineCount = 0

        // Track tool blocks for partial input accumulation
        val toolIds = mutableMapOf<Int, String>()
        val toolNames = mutableMapOf<Int, String>()
        // An entry in toolIds marks that block index as a tool_use block. Entries are never
        // removed, so they last for the whole stream.
        val argBuilders = mutableMapOf<Int, StringBuilder>()

        while (!channel.isClosedForRead) {
            // A null line means the input has ended, and the break leads straight to the
            // finalization check.
            val line = channel.readUTF8Line() ?: break
            lineCount++
            // Log the first raw line for debugging
            if (firstLine == null) {
                firstLine = line.take(200)
                Log.d(TAG, "[$requestId] First SSE line: $firstLine")
            }
            if (lineCount <= 10) {
                // Log first 10 lines for debugging
                Log.d(TAG, "[$requestId] SSE line $lineCount: $line")
            }
            when {
                line.startsWith("event:") -> {
                    currentEvent = line.removePrefix("event:").trim()
                    eventCount++
                    Log.v(TAG, "SSE event: $currentEvent")
                }
                line.startsWith("data:") -> {
                    val data = line.removePrefix("data:").trim()
                    // Blank data payloads are skipped without changing currentEvent.
                    if (data.isEmpty()) continue

                    if (data == "[DONE]") {
                        Log.d(TAG, "[$requestId] Received [DONE] marker after $eventCount events, ending stream")
                        // Break rather than return, so a stream ended by [DONE] still gets the
                        // fallback FinishedEvent if no message_delta came first.
                        break // End of stream
                    }

                    val json: JsonObject = try {
                        Json.parseToJsonElement(data).jsonObject
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to parse SSE data: $data", e)
                        // A payload that is not valid JSON is logged and skipped, and parsing
                        // continues with the next line.
                        continue
                    }

                    // Check for API error in SSE data (e.g. content moderation, invalid request)
                    val error = json["error"]?.jsonObject
                    // An error object in any payload ends processing at once, whatever the current
                    // event is. No FinishedEvent follows.
                    if (error != null) {
                        val errorMsg = error["message"]?.jsonPrimitive?.contentOrNull ?: "Unknown error"
                        val errorType = error["type"]?.jsonPrimitive?.contentOrNull ?: "unknown"
                        Log.e(TAG, "[$requestId] API error: type=$errorType, message=$errorMsg")
                        // Provide user-friendly messages for common errors
                        val userMsg = when {
                            // The checks run in order and the first match wins. For example,
                            // "Invalid request: rate limit exceeded" contains both phrases but
                            // gets the rate-limit message, because that branch comes before the
                            // "invalid" branch.
                            errorMsg.contains("Content moderation rejected", ignoreCase = true) -> "内容审核未通过，请尝试换个说法"
                            errorMsg.contains("rate limit", ignoreCase = true) -> "请求过于频繁，请稍后再试"
                            errorMsg.contains("invalid", ignoreCase = true) -> "请求格式错误: $errorMsg"
                            else -> "API 错误: $errorMsg"
                        }
                        collector.emit(ErrorEvent(userMsg, null))
                        return // Stop processing on fatal error
                    }

                    when (currentEvent) {
                        "content_block_start" -> {
                            // A missing index defaults to 0, so blocks without an index share slot
                            // 0.
                            val index = json["index"]?.jsonPrimitive?.int ?: 0
                            val block = json["content_block"]?.jsonObject
                            // Only tool_use blocks are recorded and announced. Text blocks emit
                            // nothing at start.
                            if (block != null && block["type"]?.jsonPrimitive?.contentOrNull == "tool_use") {
                                val id = block["id"]?.jsonPrimitive?.contentOrNull ?: ""
                                val name = block["name"]?.jsonPrimitive?.contentOrNull ?: ""
                                toolIds[index] = id
                                toolNames[index] = name
                                // A new builder replaces any earlier one at the same index,
                                // dropping arguments from a previous block that used that slot.
                                argBuilders[index] = StringBuilder()
                                collector.emit(ToolCallStartEvent(id, name))
                            }
                        }

                        "content_block_delta" -> {
                            val index = json["index"]?.jsonPrimitive?.int ?: 0
                            // A delta payload without a delta object skips the whole line.
                            val delta = json["delta"]?.jsonObject ?: continue
                            val deltaType = delta["type"]?.jsonPrimitive?.contentOrNull
                            when (deltaType) {
                                "text_delta" -> {
                                    val text = delta["text"]?.jsonPrimitive?.contentOrNull ?: ""
                                    collector.emit(TextDeltaEvent(text))
                                }
                                "input_json_delta" -> {
                                    val partialJson = delta["partial_json"]?.jsonPrimitive?.contentOrNull ?: ""
                                    // Arguments are only accumulated if a start was seen for this
                                    // index. The delta event is still emitted, with an empty tool
                                    // id when the index is unknown.
                                    argBuilders[index]?.append(partialJson)
                                    val toolId = toolIds[index] ?: ""
                                    collector.emit(ToolCallArgsDeltaEvent(toolId, partialJson))
                                }
                                else -> {
                                    Log.w(TAG, "Unknown content_block_delta type: $deltaType, delta=$delta")
                                }
                            }
                        }

                        "content_block_stop" -> {
                            val index = json["index"]?.jsonPrimitive?.int ?: 0
                            val toolId = toolIds[index]
                            // A stop for a block that was never recorded as tool_use emits
                            // nothing.
                            if (toolId != null) {
                                val toolName = toolNames[index] ?: ""
                                // An existing but empty builder gives "", which fails to parse. So
                                // a tool call with no argument deltas completes with an empty
                                // JsonObject through the catch below, as does a truncated fragment
                                // such as {"a":.
                                val argsString = argBuilders[index]?.toString() ?: "{}"
                                val input = try {
                                    Json.parseToJsonElement(argsString).jsonObject
                                } catch (e: Exception) {
                                    JsonObject(emptyMap())
                                }
                                collector.emit(ToolCallCompleteEvent(toolId, toolName, input))
                            }
                        }

                        "message_delta" -> {
                            val delta = json["delta"]
                            if (delta != null) {
                                val stopReason = delta.jsonObject["stop_reason"]?.jsonPrimitive?.contentOrNull
                                // A missing or unrecognized stop_reason is treated as STOP.
                                val finishReason = when (stopReason) {
                                    "end_turn" -> FinishReason.STOP
                                    "max_tokens" -> FinishReason.MAX_TOKENS
                                    "tool_use" -> FinishReason.TOOL_CALLS
                                    else -> FinishReason.STOP
                                }
                                collector.emit(FinishedEvent(finishReason))
                                // Only a message_delta that carries a delta marks the stream as
                                // finished. One without a delta leaves the fallback armed.
                                finalized = true
                            }
                        }

                        "message_start" -> {
                            // Log cache info if available
                            val usage = json["message"]?.jsonObject?.get("usage")?.jsonObject
                            if (usage != null) {
                                val cacheCreation = usage["cache_creation_input_tokens"]?.jsonPrimitive?.int ?: 0
                                val cacheRead = usage["cache_read_input_tokens"]?.jsonPrimitive?.int ?: 0
                                val inputTokens = usage["input_tokens"]?.jsonPrimitive?.int ?: 0
                                Log.d(TAG, "Cache stats: creation=$cacheCreation, read=$cacheRead, input=$inputTokens")
                                if (cacheRead > 0) {
                                    // The hit rate is cacheRead divided by the sum of cacheRead
                                    // and inputTokens, as a truncated percentage. For example, 300
                                    // read and 100 input gives 300 / 400 * 100 = 75. The cacheRead
                                    // > 0 guard keeps the denominator above zero.
                                    val hitRate = (cacheRead.toFloat() / (cacheRead + inputTokens) * 100).toInt()
                                    Log.d(TAG, "Cache hit rate: $hitRate%")
                                }
                            }
                        }
                    }
                }
                // Log other non-empty lines while only a few events have been seen
                line.isNotEmpty() && eventCount < 5 -> {
                    // Lines that start with neither prefix are otherwise ignored. Once five event
                    // lines have been seen, they are dropped silently.
                    Log.d(TAG, "Non-data line: $line")
                }
            }
        }

        // If stream ended without message_delta, emit default Finished
        if (!finalized) {
            Log.w(TAG, "[$requestId] Stream ended without message_delta event, emitting default Finished")
            // Because toolIds is never cleared, any tool_use block started during the stream makes
            // the fallback TOOL_CALLS, even if its stop never arrived.
            val fallback = if (toolIds.isNotEmpty()) FinishReason.TOOL_CALLS else FinishReason.STOP
            collector.emit(FinishedEvent(fallback))
        }
    }
