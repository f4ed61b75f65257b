/*
 * Stand-in for the Mijia assistant's stream host (`POST {base}/app/miclaw/llm/api/mihome/...`, a
 * host these machines lack), on loopback, beside the Mijia cloud stand-in whose signature check and
 * home it uses (401 for a request the account did not sign):
 *   .../mihome/assistant        asked with Accept: text/event-stream, answers SSE chunks computed
 *                               from the question and the home's devices (a reasoning chunk, the
 *                               answer in pieces, a closing chunk with the whole answer); a home
 *                               other than the stand-in's, or an empty question, gets one error
 *                               chunk that closes the stream
 *   .../mihome/config/strategy  `{uid}` → `{code, data}`: the strategy codes of its own table
 * MiAssistantCoroutine.streamBaseUrl points the app at it.
 */
package stub.mijia

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class MijiaAssistantStandIn(private val cloud: MijiaCloudStandIn) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Strategy codes by uid; others get the general ones. */
    val strategies = mutableMapOf("1234567" to listOf(0, 1, 30, 101, 999))

    fun start(): String {
        server.createContext("/app/miclaw/llm/api/mihome") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/app")
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val data = JSONObject(form["data"] ?: "{}")
            when {
                !cloud.signedByAccount(exchange, path, form) -> respond(exchange, 401, "application/json", "unauthorized")
                path.endsWith("/config/strategy") -> respond(exchange, 200, "application/json", JSONObject().put("code", 0)
                    .put("data", JSONArray(strategies[data.optString("uid")] ?: listOf(0, 1))).toString())
                exchange.requestHeaders.getFirst("Accept") != "text/event-stream" -> respond(exchange, 406, "text/plain", "event-stream only")
                else -> respond(exchange, 200, "text/event-stream", answer(data).joinToString("") { "data: $it\n\n" })
            }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    private fun answer(data: JSONObject): List<JSONObject> {
        val question = data.optString("question").trim()
        val homeId = data.optString("home_id")
        if (question.isEmpty() || homeId != "1001") {
            val error = if (question.isEmpty()) "empty question" else "home $homeId not found"
            return listOf(JSONObject().put("code", 400).put("error", error).put("close", true).put("answer_end", true))
        }
        val devices = synchronized(cloud) { cloud.devices() }
        val named = devices.filter { question.contains(it.getString("name")) }.ifEmpty { devices }
        val text = "家里有${devices.size}个设备；" + named.joinToString("，") {
            it.getString("name") + if (it.optBoolean("isOnline")) "在线" else "离线"
        } + "。"
        val sessionId = data.optString("session_id").ifEmpty { "s-" + Integer.toHexString((data.optString("uid") + question).hashCode()) }
        fun chunk() = JSONObject().put("code", 0).put("session_id", sessionId).put("session_time", System.currentTimeMillis() / 1000)
            .put("question_id", "q-" + Integer.toHexString(question.hashCode())).put("answer_id", "a-" + Integer.toHexString(text.hashCode()))
            .put("strategy", 0)
        return listOf(chunk().put("reasoning_chunk", "查看${named.size}个设备的状态")) +
            text.chunked(6).map { chunk().put("answer_chunk", it) } +
            chunk().put("answer_end", true).put("close", true).put("answer", text)
    }

    private fun respond(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
