/*
 * Talks JSON-RPC to one MCP server over one of two transports chosen by serverConfig.transport.
 * With plain HTTP POST, each reply comes back in the POST response as JSON or an event stream.
 * With "sse", a long-lived GET stream delivers replies, and each reply is matched to its caller by
 * request id. connect must run before listTools, listProviders or other requests; it sends
 * initialize and then the notifications/initialized notice. The session id, the SSE post URL, the
 * id counter and the table of waiting requests are shared state that disconnect and reconnect
 * reset. An HTTP 400 triggers one re-initialize and retry, while SSE requests first rebuild a dead
 * stream.
 */
package app.mcp2

import android.util.Log

import app.background.AppToolException

import com.lorlarix.osbot.mcp.model.JsonRpcResponse
import com.lorlarix.osbot.mcp.model.McpProviderInfo
import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.mcp.model.McpToolDefinition

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.prepareDelete
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.content.TextContent
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line

import jsonrpc.message

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SSE reader and the session DELETE run in their own IO scopes, not the caller's. The reader
 * keeps running until its stream ends or disconnect, reconnect or ensureSseAlive cancels it.
 */
class McpClient(
    val serverConfig: McpServerConfig,
    private val httpClient: HttpClient
) {
    /**
     * ignoreUnknownKeys lets replies carry fields that JsonRpcResponse does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = false }
    /**
     * Value of the Mcp-Session-Id header from the last HTTP initialize; it is sent on later HTTP
     * requests and on the DELETE. It stays null with the SSE transport.
     */
    private var sessionId: String? = null
    /**
     * Source of JSON-RPC ids, starting at 1 and reset to 1 by reconnect; in both transports the id
     * pairs each reply with its request.
     */
    private val requestIdCounter = AtomicInteger(1)

    /**
     * Serializes re-initialization after HTTP 400, so concurrent callers hitting the same stale
     * session start only one new session.
     */
    private val sessionMutex = Mutex()

    /**
     * POST endpoint announced by the SSE stream's first usable event; it is null until then and
     * after disconnect.
     */
    private var sseMessageUrl: String? = null
    /**
     * Requests sent over SSE that are still waiting for their reply, keyed by JSON-RPC id.
     * sendSseRequest fills it; handleSseMessage, disconnect and ensureSseAlive drain it.
     */
    private val pendingRequests = ConcurrentHashMap<Int, CompletableDeferred<JsonElement>>()
    private var sseJob: Job? = null

    /** SSE 连接健康标记，断流/出错时置 false */
    @Volatile private var sseAlive = false
    /** 连接是否已完成握手（initialize 或 SSE 就绪） */
    @Volatile var connected = false; private set
    /**
     * Guards ensureSseAlive so only one coroutine rebuilds a dead stream.
     */
    private val reconnectMutex = Mutex()

    /**
     * 构建 JSON-RPC 请求
     */
    private fun buildRequest(id: Int, method: String, params: JsonObject?): String {
        // Every request built here carries an id, so it is used only for calls that expect a
        // reply; notifications are built inline without an id. params is left out entirely when
        // null.
        val obj = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", id)
            put("method", method)
            if (params != null) put("params", params)
        }
        return json.encodeToString(JsonObject.serializer(), obj)
    }

    private fun buildInitializeParams(providers: List<String>): JsonObject =
        buildJsonObject {
            put("protocolVersion", "2025-03-26")
            put("capabilities", JsonObject(emptyMap()))
            put("clientInfo", buildJsonObject {
                put("name", "osbot")
                put("version", "1.0.0")
            })
            // providers goes beyond the fixed initialize fields and is omitted when the list is
            // empty.
            if (providers.isNotEmpty()) {
                put("providers", buildJsonArray {
                    providers.forEach { add(it) }
                })
            }
        }

    /**
     * 连接并初始化。providers 非空时携带 provider 过滤。
     */
    suspend fun connect(providers: List<String>) {
        // Any transport value other than "sse" takes the HTTP path.
        if (serverConfig.transport == "sse") {
            connectSse(providers)
        } else {
            connectHttp(providers)
        }
    }

    private suspend fun connectHttp(providers: List<String>) {
        val id = requestIdCounter.getAndIncrement()
        val params = buildInitializeParams(providers)

        // Both Accept types are offered because the reply may be a JSON body or an event stream;
        // parseHttpResponse handles either.
        val response = httpClient.preparePost {
            url(serverConfig.resolvedUrl)
            accept(ContentType.Application.Json)
            accept(ContentType("text", "event-stream"))
            serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
            setBody(TextContent(buildRequest(id, "initialize", params), ContentType.Application.Json))
        }.execute()

        // The header from the initialize reply becomes the session id for later requests; if the
        // header is absent, later requests go out without one.
        sessionId = response.headers["Mcp-Session-Id"]
        // Throws on a JSON-RPC error or an unexpected content type, which leaves connected false;
        // the result itself is not used.
        parseHttpResponse(response, id)

        Log.i("McpClient", "[${serverConfig.name}] initialize 成功, sessionId=$sessionId, providers=$providers")

        // The notification has no id, so no reply is read from its response.
        val initNotif = json.encodeToString(JsonObject.serializer(), buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", "notifications/initialized")
        })
        httpClient.preparePost {
            url(serverConfig.resolvedUrl)
            sessionId?.let { header("Mcp-Session-Id", it) }
            serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
            setBody(TextContent(initNotif, ContentType.Application.Json))
        }.execute()
        // connected becomes true only after both the initialize exchange and the notification.
        connected = true
        Log.i("McpClient", "[${serverConfig.name}] 连接成功")
    }

    private suspend fun connectSse(providers: List<String>) {
        val messageUrlDeferred = CompletableDeferred<String>()

        // The reader runs in its own IO scope, so it outlives connect and keeps feeding
        // handleSseMessage until it is cancelled or the stream ends.
        sseJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                httpClient.prepareGet {
                    url(serverConfig.resolvedUrl)
                    accept(ContentType.Text.EventStream)
                    serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
                }.execute { sseResponse ->
                    val channel = sseResponse.bodyAsChannel()
            var line: String?
            var dataBuilder = ""
            // Lines are read as server-sent events: event: lines are ignored, a data: line
            // replaces the buffer, and a blank line ends an event if the buffer is not empty.
            while (channel.readUTF8Line().also { line = it } != null) {
                when {
                    line!!.startsWith("event:") -> {}
                    line!!.startsWith("data:") -> {
                        dataBuilder = line!!.removePrefix("data:").trim()
                    }
                    line!!.isEmpty() && dataBuilder.isNotEmpty() -> {
                        val event = dataBuilder
                        dataBuilder = ""
                        // Until the post URL is known, each event is parsed as JSON with a string
                        // field "message", and events that fail to parse or lack it are dropped.
                        // After that, every event is treated as a JSON-RPC reply.
                        if (!messageUrlDeferred.isCompleted) {
                            val messages = try {
                                json.parseToJsonElement(event).jsonObject["message"]
                                    ?.jsonPrimitive?.content
                            } catch (e: Exception) { null }

                            if (messages != null) {
                                sseMessageUrl = resolveUrl(messages)
                                // sseAlive is set before the deferred completes. The
                                // sendSseRequest that connectSse makes next then sees a live
                                // stream and does not re-enter ensureSseAlive, whose mutex the
                                // caller may already hold.
                                sseAlive = true
                                messageUrlDeferred.complete(sseMessageUrl!!)
                                Log.i("McpClient", "[${serverConfig.name}] SSE message url: $sseMessageUrl")
                            }
                        } else {
                            handleSseMessage(event)
                        }
                    }
                }
                    }
                }
            } catch (e: Exception) {
                Log.w("McpClient", "[${serverConfig.name}] SSE 连接异常: ${e.message}")
            } finally {
                // Whether the stream ends normally, fails or is cancelled, the flag drops, so the
                // next sendSseRequest rebuilds the connection.
                sseAlive = false
            }
        }

        // Waits at most timeoutSeconds for the post URL; for example, 30 gives 30000 ms before a
        // timeout exception ends connect with connected still false.
        withTimeout(serverConfig.timeoutSeconds * 1000L) {
            messageUrlDeferred.await()
        }

        val initPayload = buildInitializeParams(providers)
        // Goes through the normal request path, so the initialize reply arrives on the stream and
        // is matched by id.
        sendSseRequest("initialize", initPayload)

        Log.i("McpClient", "[${serverConfig.name}] SSE initialize 成功, providers=$providers")

        val messageUrl = sseMessageUrl ?: throw AppToolException("SSE message URL not available")
        val initNotif = json.encodeToString(JsonObject.serializer(), buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", "notifications/initialized")
        })
        // Unlike the HTTP path, the notification's status is checked here, and any status of 400
        // or more aborts the connect.
        val status = withContext(Dispatchers.IO) {
            httpClient.post(messageUrl) {
                contentType(ContentType.Application.Json)
                serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
                setBody(initNotif)
            }.status.value
        }
        if (status >= 400) throw AppToolException("SSE POST notifications/initialized failed: HTTP $status")
        connected = true
        Log.i("McpClient", "[${serverConfig.name}] SSE 连接成功")
    }

    /**
     * Does not suspend. It clears local state at once, fails every waiting SSE request with
     * "Client disconnecting", and for HTTP sends the session DELETE in the background.
     */
    fun disconnect() {
        sseJob?.cancel()
        sseJob = null
        pendingRequests.values.forEach { it.completeExceptionally(AppToolException("Client disconnecting")) }
        pendingRequests.clear()
        sseMessageUrl = null
        sseAlive = false
        // The id is copied because sessionId is cleared below, before the background DELETE runs.
        val sid = sessionId
        if (sid != null && serverConfig.transport != "sse") {
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    httpClient.prepareDelete {
                        url(serverConfig.resolvedUrl)
                        header("Mcp-Session-Id", sid)
                        serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
                    }.execute()
                }.onFailure { e ->
                    Log.d("McpClient", "[${serverConfig.name}] session 终止失败: ${e.message}")
                }
            }
        }
        sessionId = null
        connected = false
    }

    /**
     * Used only for the HTTP transport; listTools and listProviders pick sendSseRequest when the
     * transport is "sse".
     */
    suspend fun sendRequest(method: String, params: JsonObject?): JsonElement {
        return try {
            sendHttpRequest(method, params)
        } catch (e: AgentSession) {
            // The id is captured before taking the lock. If another caller replaced the session
            // while this one waited, sessionId differs, and the retry simply uses the new session.
            val staleSid = sessionId
            Log.w("McpClient", "[${serverConfig.name}] session 失效 (HTTP 400)，尝试重连: ${e.message}")
            sessionMutex.withLock {
                if (sessionId == staleSid) {
                    reinitializeSession()
                }
            }
            // Only one retry is made; a second 400 propagates to the caller.
            sendHttpRequest(method, params)
        }
    }

    /**
     * HTTP POST 并返回解析结果。不做重试。会话过期由外层 [sendRequest] 处理。
     */
    private suspend fun sendHttpRequest(method: String, params: JsonObject?): JsonElement {
        val id = requestIdCounter.getAndIncrement()
        val requestJson = buildRequest(id, method, params)

        val response = httpClient.preparePost {
            url(serverConfig.resolvedUrl)
            accept(ContentType.Application.Json)
            accept(ContentType("text", "event-stream"))
            sessionId?.let { header("Mcp-Session-Id", it) }
            serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
            setBody(TextContent(requestJson, ContentType.Application.Json))
        }.execute()

        // Only 400 is singled out here; other statuses go to parseHttpResponse, which throws
        // unless the content type is JSON or an event stream.
        if (response.status.value == 400) {
            throw AgentSession("HTTP 400: ${try { response.bodyAsText() } catch (_: Exception) { "" }}")
        }

        return parseHttpResponse(response, id)
    }

    suspend fun listTools(): List<McpToolDefinition> {
        val result = if (serverConfig.transport == "sse") sendSseRequest("tools/list", null) else sendRequest("tools/list", null)
        // A reply without "tools" gives an empty list, and a tool missing its name or description
        // gets an empty string for it.
        val toolsArray = result.jsonObject["tools"] ?: return emptyList()
        return toolsArray.jsonArray.map { elem ->
            val o = elem.jsonObject
            McpToolDefinition(
                name = o["name"]?.jsonPrimitive?.content ?: "",
                description = o["description"]?.jsonPrimitive?.content ?: "",
                inputSchema = o["inputSchema"]?.jsonObject
            )
        }
    }

    /**
     * Relative paths from the SSE stream are joined to the scheme and host of resolvedUrl, and the
     * base path is dropped. For example, a base with scheme https, host h:8080 and path /sse plus
     * "msg" gives https, host h:8080 and path /msg; a leading slash is not doubled.
     */
    private fun resolveUrl(url: String): String {
        if (url.startsWith("http://") || url.startsWith("https://")) return url
        val base = serverConfig.resolvedUrl
        val scheme = if (base.startsWith("https")) "https" else "http"
        val host = base.removePrefix("https://").removePrefix("http://").substringBefore("/")
        return "$scheme://$host${if (url.startsWith("/")) url else "/$url"}"
    }

    private suspend fun parseHttpResponse(response: HttpResponse, requestId: Int): JsonElement {
        val contentType = response.contentType()
        val body = when {
            // JSON bodies are decoded below, while event-stream bodies return directly from the
            // stream reader.
            contentType?.match(ContentType.Application.Json) == true -> response.bodyAsText()
            contentType?.match(ContentType("text", "event-stream")) == true -> {
                val channel = response.bodyAsChannel()
                return readSseResponse(channel, requestId)
            }
            else -> throw AppToolException("Unexpected Content-Type: $contentType, status: ${response.status}")
        }
        val jsonResponse = json.decodeFromString(JsonRpcResponse.serializer(), body)
        jsonResponse.error?.let { throw AppToolException("JSON-RPC error: ${it.message()}") }
        // A reply with neither error nor result returns JsonNull rather than null.
        return jsonResponse.result ?: JsonNull
    }

    private suspend fun readSseResponse(
        channel: ByteReadChannel,
        requestId: Int
    ): JsonElement {
        var line: String?
        var dataBuilder = ""
        while (channel.readUTF8Line().also { line = it } != null) {
            when {
                line!!.startsWith("event:") -> {}
                line!!.startsWith("data:") -> { dataBuilder = line!!.removePrefix("data:").trim() }
                line!!.isEmpty() && dataBuilder.isNotEmpty() -> {
                    val event = dataBuilder
                    dataBuilder = ""
                    val jsonResponse = json.decodeFromString(JsonRpcResponse.serializer(), event)
                    // Events for other ids, or with no id such as server notifications, are
                    // skipped, and reading continues.
                    if (jsonResponse.id == requestId) {
                        jsonResponse.error?.let { throw AppToolException("JSON-RPC error: ${it.message()}") }
                        return jsonResponse.result ?: JsonNull
                    }
                }
            }
            if (channel.isClosedForRead) break
        }
        // Reached when the stream ends before any event carries this request's id.
        throw AppToolException("SSE stream closed without response for request $requestId")
    }

    /**
     * 按给定 providers 重新连接。
     */
    suspend fun reconnect(providers: ArrayList<String>) {
        Log.i("McpClient", "[${serverConfig.name}] 重连，providers=$providers")
        // For SSE, disconnect cancels the reader and fails waiting requests before the new stream
        // is opened.
        if (serverConfig.transport == "sse") {
            disconnect()
            // Ids restart at 1 only after disconnect has emptied pendingRequests, so no old waiter
            // can receive a new reply.
            requestIdCounter.set(1)
            connect(providers)
            return
        }
        // For HTTP, the old session's DELETE is awaited before connecting again, and a failure is
        // only logged.
        sessionId?.let { sid ->
            try {
                httpClient.prepareDelete {
                    url(serverConfig.resolvedUrl)
                    header("Mcp-Session-Id", sid)
                    serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
                }.execute()
            } catch (e: Exception) {
                Log.d("McpClient", "[${serverConfig.name}] 重连前 session 终止失败（忽略）: ${e.message}")
            }
        }
        sessionId = null
        connected = false
        requestIdCounter.set(1)
        // Unlike reinitializeSession, this uses the providers passed in.
        connect(providers)
    }

    /** HTTP 400 后使用现有 providers 重新 initialize */
    private suspend fun reinitializeSession() {
        // Clears the old id first so the new initialize is sent without it.
        sessionId = null
        connected = false
        // Uses serverConfig.providers, not any list passed to an earlier connect or reconnect.
        connectHttp(serverConfig.providers)
        Log.i("McpClient", "[${serverConfig.name}] session 重连成功, 新 sessionId=$sessionId")
    }

    /** SSE 连接死亡时重连：清理残留 + 重建（同样用原始 providers）。 */
    private suspend fun ensureSseAlive() {
        // The flag is checked once without the lock and again inside it, so callers that waited
        // while another coroutine rebuilt the stream return without reconnecting again.
        if (sseAlive) return
        reconnectMutex.withLock {
            if (sseAlive) return
            Log.i("McpClient", "[${serverConfig.name}] SSE stream dead, reconnecting...")
            sseJob?.cancel()
            // Waiters from the dead stream can no longer get a reply, so they fail at once instead
            // of waiting out their timeout.
            pendingRequests.values.forEach { it.completeExceptionally(AppToolException("SSE reconnecting")) }
            pendingRequests.clear()
            sseMessageUrl = null
            connectSse(serverConfig.providers)
            Log.i("McpClient", "[${serverConfig.name}] SSE reconnected")
        }
    }

    suspend fun listProviders(): List<McpProviderInfo> {
        return try {
            val result = if (serverConfig.transport == "sse") sendSseRequest("providers/list", null) else sendRequest("providers/list", null)
            // Missing provider fields default to "", false or 0.
            val providersArray = result.jsonObject["providers"] ?: return emptyList()
            providersArray.jsonArray.map { elem ->
                val o = elem.jsonObject
                McpProviderInfo(
                    id = o["id"]?.jsonPrimitive?.content ?: "",
                    name = o["name"]?.jsonPrimitive?.content ?: "",
                    transport = o["transport"]?.jsonPrimitive?.content ?: "",
                    connected = o["connected"]?.jsonPrimitive?.booleanOrNull ?: false,
                    toolCount = o["toolCount"]?.jsonPrimitive?.intOrNull ?: 0
                )
            }
        } catch (e: Exception) {
            // Any failure, including a server that rejects this method, yields an empty list
            // instead of an exception.
            Log.w("McpClient", "[${serverConfig.name}] providers/list 不支持或失败，降级处理: ${e.message}")
            emptyList()
        }
    }

    private fun handleSseMessage(data: String) {
        try {
            val response = json.decodeFromString(JsonRpcResponse.serializer(), data)
            // Messages without an id are dropped, and so are messages whose id has no waiter
            // because it was already removed or cleared.
            val respId = response.id ?: return
            Log.d("McpClient", "[${serverConfig.name}] SSE response id=$respId received (${data.length} chars)")
            // remove rather than get, so a duplicate reply for the same id completes nothing.
            val deferred = pendingRequests.remove(respId) ?: return
            val errorMsg = response.error?.message()
            if (errorMsg != null) deferred.completeExceptionally(AppToolException("JSON-RPC error: $errorMsg"))
            else deferred.complete(response.result ?: JsonNull)
        } catch (e: Exception) {
            // Unparsable events are only logged, and the waiter they were meant for then ends by
            // timeout.
            Log.w("McpClient", "[${serverConfig.name}] SSE message parse error: ${e.message}, data=${data.take(200)}")
        }
    }

    suspend fun sendSseRequest(method: String, params: JsonObject?): JsonElement {
        // May rebuild the whole connection first, including a new initialize.
        ensureSseAlive()
        val messageUrl = sseMessageUrl ?: throw AppToolException("SSE message URL not available")
        val id = requestIdCounter.getAndIncrement()
        val requestJson = buildRequest(id, method, params)
        val deferred = CompletableDeferred<JsonElement>()
        // Registered before the POST so that a reply arriving on the stream before the POST
        // returns still finds its waiter.
        pendingRequests[id] = deferred
        val statusCode = withContext(Dispatchers.IO) {
            val resp = httpClient.post(messageUrl) {
                contentType(ContentType.Application.Json)
                serverConfig.resolvedHeaders.forEach { (k, v) -> header(k, v) }
                setBody(requestJson)
            }
            resp.status.value
        }
        // The status only confirms delivery; the actual reply comes through handleSseMessage.
        if (statusCode >= 400) {
            pendingRequests.remove(id)
            throw AppToolException("SSE POST $method failed: HTTP $statusCode")
        }
        // The same timeoutSeconds limit as in connect, counted from after the POST returns.
        return withTimeout(serverConfig.timeoutSeconds * 1000L) {
            deferred.await()
        }
    }
}
