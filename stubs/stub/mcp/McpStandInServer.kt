/*
 * One JDK HttpServer on a free loopback port routes each context through the Authorization check
 * to its handler. The streamable handler and expireSessions share the sessions set. openSse keeps
 * each open stream in streams, where sseMessage and send find it by session id, and send drops it
 * on a failed write. Both transports answer through handle.
 */
package stub.mcp

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for an MCP server (JSON-RPC 2.0, protocol 2025-03-26) on loopback, in both transports
 * the app's McpClient speaks: streamable HTTP at /mcp (Mcp-Session-Id sessions, HTTP 400 for an
 * unknown session, tools/call answered as an event stream when the client accepts one) and SSE
 * at /sse (the stream first names the message URL as {"message": url}, replies follow on the
 * stream). Its tools compute from their arguments: add, upper, divide (isError on zero).
 */
class McpStandInServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    private val streams = ConcurrentHashMap<String, OutputStream>()
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.createContext("/mcp") { ex -> if (authorized(ex)) streamable(ex) }
        server.createContext("/sse") { ex -> if (authorized(ex)) openSse(ex) }
        server.createContext("/messages") { ex -> if (authorized(ex)) sseMessage(ex) }
        server.start()
    }

    /** When set, a request whose Authorization header differs is refused with 401. */
    @Volatile var authorization: String? = null

    private fun authorized(ex: HttpExchange): Boolean {
        if (authorization == null || ex.requestHeaders.getFirst("Authorization") == authorization) return true
        reply(ex, 401, "text/plain", "unauthorized")
        return false
    }

    private fun streamable(ex: HttpExchange) {
        val sid = ex.requestHeaders.getFirst("Mcp-Session-Id")
        when (ex.requestMethod) {
            "DELETE" -> { sessions.remove(sid); reply(ex, 200, "text/plain", "") }
            "POST" -> {
                val req = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val method = req["method"]?.jsonPrimitive?.content
                if (req["id"] == null) return reply(ex, 202, "text/plain", "")
                if (method == "initialize") {
                    val newSid = UUID.randomUUID().toString().also { sessions.add(it) }
                    ex.responseHeaders.add("Mcp-Session-Id", newSid)
                } else if (sid == null || sid !in sessions) {
                    // A terminated session gets 400 here too, whereas the MCP streamable HTTP
                    // transport answers a terminated session with 404.
                    return reply(ex, 400, "text/plain", "unknown session")
                }
                val answer = handle(req).toString()
                val stream = method == "tools/call" && ex.requestHeaders.getFirst("Accept").orEmpty().contains("text/event-stream")
                if (stream) reply(ex, 200, "text/event-stream", "event: message\ndata: $answer\n\n")
                else reply(ex, 200, "application/json", answer)
            }
            else -> reply(ex, 405, "text/plain", "method not allowed")
        }
    }

    private fun openSse(ex: HttpExchange) {
        val sid = UUID.randomUUID().toString()
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        streams[sid] = ex.responseBody
        // The MCP HTTP+SSE transport opens with an endpoint event whose data is the bare message
        // URI; this stub sends a message event carrying {"message": uri} instead.
        send(sid, buildJsonObject { put("message", "/messages?session=$sid") }.toString())
    }

    private fun sseMessage(ex: HttpExchange) {
        val sid = ex.requestURI.query?.removePrefix("session=")
        val out = streams[sid] ?: return reply(ex, 404, "text/plain", "no stream")
        val req = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        reply(ex, 202, "text/plain", "")
        if (req["id"] != null) synchronized(out) { send(sid!!, handle(req).toString()) }
    }

    private fun send(sid: String, data: String) {
        val out = streams[sid] ?: return
        try { out.write("event: message\ndata: $data\n\n".toByteArray()); out.flush() } catch (e: Exception) { streams.remove(sid) }
    }

    private fun handle(req: JsonObject): JsonObject {
        val params = req["params"] as? JsonObject
        val result: JsonElement = when (req["method"]?.jsonPrimitive?.content) {
            "initialize" -> buildJsonObject {
                // Always this version, whatever the client asks for, whereas an MCP server echoes
                // the requested version when it supports it.
                put("protocolVersion", "2025-03-26")
                putJsonObject("capabilities") { putJsonObject("tools") {} }
                putJsonObject("serverInfo") { put("name", "stand-in"); put("version", "1") }
            }
            "tools/list" -> buildJsonObject {
                putJsonArray("tools") {
                    tool("add", "Adds two numbers", "a" to "number", "b" to "number")
                    tool("upper", "Upper-cases a text", "text" to "string")
                    tool("divide", "Divides a by b", "a" to "number", "b" to "number")
                }
            }
            "tools/call" -> call(params?.get("name")?.jsonPrimitive?.content, params?.get("arguments") as? JsonObject ?: JsonObject(emptyMap()))
                ?: return error(req, -32602, "Unknown tool: ${params?.get("name")}")
            else -> return error(req, -32601, "Method not found: ${req["method"]}")
        }
        return buildJsonObject { put("jsonrpc", "2.0"); put("id", req["id"]!!); put("result", result) }
    }

    private fun call(name: String?, args: JsonObject): JsonObject? {
        fun num(k: String) = args[k]!!.jsonPrimitive.double
        fun fmt(d: Double) = if (d == Math.floor(d)) d.toLong().toString() else d.toString()
        val (text, isError) = when (name) {
            "add" -> fmt(num("a") + num("b")) to false
            "upper" -> (args["text"]?.jsonPrimitive?.contentOrNull ?: "").uppercase() to false
            "divide" -> if (num("b") == 0.0) "division by zero" to true else fmt(num("a") / num("b")) to false
            else -> return null
        }
        return buildJsonObject {
            putJsonArray("content") { addJsonObject { put("type", "text"); put("text", text) } }
            put("isError", isError)
        }
    }

    private fun kotlinx.serialization.json.JsonArrayBuilder.tool(name: String, description: String, vararg props: Pair<String, String>) =
        addJsonObject {
            put("name", name); put("description", description)
            putJsonObject("inputSchema") {
                put("type", "object")
                putJsonObject("properties") { props.forEach { (k, t) -> putJsonObject(k) { put("type", t) } } }
                putJsonArray("required") { props.forEach { add(it.first) } }
            }
        }

    private fun error(req: JsonObject, code: Int, message: String) = buildJsonObject {
        put("jsonrpc", "2.0"); put("id", req["id"]!!)
        putJsonObject("error") { put("code", code); put("message", message) }
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    /** Forgets every streamable-HTTP session, as a restarted server does. */
    fun expireSessions() = sessions.clear()

    override fun close() {
        streams.values.forEach { runCatching { it.close() } }
        server.stop(0)
    }
}
