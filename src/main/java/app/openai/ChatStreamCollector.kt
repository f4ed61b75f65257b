/*
 * Reads an OpenAI-style chat completion server-sent event stream from a Ktor response and emits it
 * as StreamEvent values on the collecting flow. Each "data:" line is parsed as JSON, and the first
 * choice's delta produces reasoning, text and tool-call events as they arrive. Three maps keyed by
 * the tool-call index gather ids, names and argument fragments across chunks. After the stream
 * ends, the maps become completed tool-call events followed by a FinishedEvent, unless the last
 * finish_reason was "length". A non-success HTTP status ends the call after a single error event.
 */
package app.openai

import android.util.Log
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import llm.client.ErrorEvent
import llm.client.FinishReason
import llm.client.FinishedEvent
import llm.client.ReasoningContentEvent
import llm.client.StreamEvent
import llm.client.TextDeltaEvent
import llm.client.ToolCallArgsDeltaEvent
import llm.client.ToolCallCompleteEvent
import llm.client.ToolCallStartEvent

suspend fun FlowCollector<StreamEvent>.collectChatStream(
    response: HttpResponse,
) {
    // The body is read here only for the log; the emitted ErrorEvent carries the status code and
    // description, and no FinishedEvent follows.
    if (!response.status.isSuccess()) {
        val errorBody = try { response.bodyAsText() } catch (_: Exception) { "Unable to read error body" }
        Log.e("OpenAIClient", "API error ${response.status.value}: $errorBody")
        emit(ErrorEvent("OpenAI API error: ${response.status.value} ${response.status.description}", null))
        return
    }

    val channel = response.bodyAsChannel()
    // Keyed by the stream's tool-call index rather than by id, because later chunks for the same
    // call may carry only the index.
    val toolCallsInProgress = mutableMapOf<Int, String>()
    val toolCallIdMap = mutableMapOf<Int, String>()
    val toolCallArguments = mutableMapOf<Int, StringBuilder>()
    // Keeps the last non-null finish_reason from any chunk; a later null value does not clear it.
    var finishReason: String? = null // track finish_reason for detecting truncation

    while (!channel.isClosedForRead) {
        // A null from readUTF8Line means end of input and also ends the loop.
        val line = channel.readUTF8Line() ?: break

        // Blank separators and any other non-data lines are skipped.
        if (!line.startsWith("data:")) continue
        val data = line.removePrefix("data:").trim()

        if (data == "[DONE]") break
        if (data.isEmpty()) continue

        // A malformed chunk is logged, cut to 200 characters, and skipped instead of aborting the
        // stream.
        val chunk = try {
            Json.parseToJsonElement(data).jsonObject
        } catch (e: Exception) {
            Log.w("OpenAIClient", "Failed to parse SSE chunk: ${data.take(200)}", e)
            continue
        }

        val choices = chunk["choices"]?.let { it.jsonArray } ?: continue
        if (choices.isEmpty()) continue

        // Only the first choice is read; any others are ignored.
        val choice = choices[0].jsonObject

        // Track finish_reason for truncation detection
        choice["finish_reason"]?.jsonPrimitive?.let { fr ->
            if (fr !is JsonNull) finishReason = fr.content
        }

        val delta = choice["delta"]?.let { it.jsonObject } ?: continue

        // Reasoning content
        val reasoningContent = delta["reasoning_content"]?.jsonPrimitive?.let {
            if (it is JsonNull) null else it.content
        }
        if (!reasoningContent.isNullOrEmpty()) {
            emit(ReasoningContentEvent(reasoningContent))
        }

        // Text content
        val content = delta["content"]?.jsonPrimitive?.let {
            if (it is JsonNull) null else it.content
        }
        if (!content.isNullOrEmpty()) {
            emit(TextDeltaEvent(content))
        }

        // Tool calls
        val toolCalls = delta["tool_calls"]?.let { it as? JsonArray }
        if (toolCalls != null) {
            for (toolCallEl in toolCalls) {
                val toolCall = toolCallEl.jsonObject
                // A missing index defaults to 0, so such fragments merge into the first call.
                val index = toolCall["index"]?.let { it.jsonPrimitive.int } ?: 0

                val id = toolCall["id"]?.jsonPrimitive?.let {
                    if (it is JsonNull) null else it.content
                }
                // An id is remembered so that later start and argument events for this index can
                // carry it.
                if (id != null) {
                    toolCallIdMap[index] = id
                }

                val function = toolCall["function"]?.let { it.jsonObject }

                if (function != null) {
                    val name = function["name"]?.jsonPrimitive?.let {
                        if (it is JsonNull) null else it.content
                    }
                    if (name != null) {
                        toolCallsInProgress[index] = name
                        // An existing builder is kept, so arguments that arrived before the name
                        // are not lost.
                        if (toolCallArguments[index] == null) {
                            toolCallArguments[index] = StringBuilder()
                        }
                        // If no id has been seen for this index yet, the event gets an empty call
                        // id.
                        val callId = toolCallIdMap[index] ?: ""
                        emit(ToolCallStartEvent(callId, name))
                    }

                    val args = function["arguments"]?.jsonPrimitive?.let {
                        if (it is JsonNull) null else it.content
                    }
                    if (!args.isNullOrEmpty()) {
                        // Appends to the index's builder, or seeds a new one; fragments `{"a":`
                        // then `1}` build `{"a":1}`.
                        toolCallArguments[index]?.append(args) ?: run {
                            toolCallArguments[index] = StringBuilder(args)
                        }
                        val callId = toolCallIdMap[index] ?: ""
                        emit(ToolCallArgsDeltaEvent(callId, args))
                    }
                }
            }
        }
    }

    // Emit completed tool calls
    if (toolCallIdMap.isNotEmpty()) {
        // Detect truncation: finish_reason == "length" means max_tokens was hit
        if (finishReason == "length") {
            // Truncated arguments would be partial JSON, so this emits one ErrorEvent and returns
            // without completing calls or emitting a FinishedEvent.
            Log.w("OpenAIClient", "Tool calls truncated by max_tokens (finish_reason=length)")
            emit(ErrorEvent(
                "模型输出被截断（超出 max_tokens），无法完成工具调用。请尝试简化请求或增大 max_tokens 设置。",
                null
            ))
            return
        }

        // Only indices that received an id are completed; a name or arguments under an index with
        // no id are dropped.
        for ((index, id) in toolCallIdMap) {
            val name = toolCallsInProgress[index] ?: ""
            val argsStr = toolCallArguments[index]?.toString() ?: "{}"
            // Unparseable or non-object argument text becomes an empty JsonObject, so the
            // completion event is still emitted.
            val argsJson = try {
                Json.parseToJsonElement(argsStr).jsonObject
            } catch (e: Exception) {
                Log.w("OpenAIClient", "Failed to parse tool arguments for $name: ${argsStr.take(200)}", e)
                kotlinx.serialization.json.JsonObject(emptyMap())
            }
            emit(ToolCallCompleteEvent(id, name, argsJson))
        }
        emit(FinishedEvent(FinishReason.TOOL_CALLS))
    } else {
        // Without tool calls, "length" maps to MAX_TOKENS and anything else, including null, maps
        // to STOP.
        val reason = when (finishReason) {
            "length" -> FinishReason.MAX_TOKENS
            else -> FinishReason.STOP
        }
        emit(FinishedEvent(reason))
    }
}
