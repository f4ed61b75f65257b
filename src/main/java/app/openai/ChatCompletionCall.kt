/*
 * Sends one POST to the chat completions path with a JSON body built by the router. It logs the
 * URL and a redacted, chunked copy of the body, then streams the response into collectChatStream.
 * Request-level settings override the router's defaults.
 */
package app.openai

import android.util.Log
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.llm.model.ToolDefinition
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import llm.client.ErrorEvent
import llm.client.LlmConfig
import llm.client.StreamEvent
import java.util.UUID

/**
 * Sends one chat completion request and parses its SSE reply into stream events; any exception
 * other than cancellation, including one thrown by the collector, becomes an ErrorEvent instead of
 * propagating.
 */
class ChatCompletionCall(
    private val config: ProviderRouter,
    private val messages: List<Message>,
    private val tools: List<ToolDefinition>,
    private val request: LlmConfig
) {
    suspend operator fun invoke(collector: FlowCollector<StreamEvent>) {
        try {
            val requestBody = config.buildOpenAiRequest(messages, tools, request)
            // A non-null value on the request takes priority over the router's base URL, and
            // likewise for the API key below.
            val baseUrl = request.baseUrl ?: config.baseUrl
            val url = "$baseUrl/chat/completions"
            val apiKey = request.apiKey ?: config.apiKey

            Log.d(
                "OpenAIClient",
                "Requesting URL: $url, model=${request.model}, messages=${messages.size}, tools=${tools.size}"
            )
            val reqStr = requestBody.toString()
            // Long inline base64 payloads are replaced before the body is logged
            val sanitizedBody = Regex("base64,[A-Za-z0-9+/=]{100}[A-Za-z0-9+/=]*").replace(reqStr) {
                "base64,<BASE64_DATA_REDACTED>"
            }
            // Splits the body into 3000-character pieces so that logcat does not cut long lines; a
            // 7000-character body logs as [0], [1] and [2].
            val chunkedStrings = sanitizedBody.chunked(3000)
            for (idx in chunkedStrings.indices) {
                val chunk = chunkedStrings[idx]
                val logText = chunk
                Log.v("OpenAIClient", "RequestBody[$idx]: $logText")
            }

            // A new UUID is made for each call, so retries are not linked by this header.
            val requestId = UUID.randomUUID().toString()
            // The response is consumed inside execute, so the stream is read while the connection
            // is open and is released when the block returns.
            config.httpClient.client.preparePost(url) {
                // When the key is empty, no Authorization header is sent.
                if (apiKey.isNotEmpty()) header("Authorization", "Bearer $apiKey")
                header("X-Request-Id", requestId)
                contentType(ContentType.Application.Json)
                if (request.modelProviderId != null) {
                    header("X-Model-Provider-Id", request.modelProviderId)
                }
                this.setBody<JsonObject>(requestBody)
            }.execute { response ->
                collector.collectChatStream(response)
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working instead of emitting it as an error.
            throw e
        } catch (e: Exception) {
            Log.e("OpenAIClient", "Error calling OpenAI API", e)
            collector.emit(ErrorEvent("Failed to call OpenAI API: ${e.message}", e))
        }
    }
}
