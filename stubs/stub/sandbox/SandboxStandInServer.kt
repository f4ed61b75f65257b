/*
 * Runs one HTTP server on a random loopback port whose two path trees share the homes map: an id
 * counts as live only while it maps to a home directory, DELETE drops it from the map and its
 * directory, and close deletes the directories still held.
 */
package stub.sandbox

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for the sandbox service behind the LLM proxy, on loopback: POST/DELETE
 * sandbox/sandboxes (create, delete), sandboxes/{id}/timeout, sandbox-envd/{id}/files (GET
 * download, POST multipart upload) and sandbox-envd/{id}/process.Process/Start (Connect
 * envelopes in and out). Each sandbox is a temp directory that stands for /home/user: the path is
 * rewritten in commands and file paths, and the process runs as a real local subprocess whose
 * output and exit code stream back as start/data/end events. A deleted or unknown sandbox
 * answers 404 "sandbox not found", a missing file 404 "file not found".
 */
class SandboxStandInServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val homes = ConcurrentHashMap<String, File>()
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    /** Ids of every sandbox created so far, and of those not deleted. */
    val created = mutableListOf<String>()
    val live: Set<String> get() = homes.keys
    /** Every file uploaded so far: sandbox path to bytes. */
    val uploads = ConcurrentHashMap<String, ByteArray>()

    init {
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.createContext("/sandbox/sandboxes") { ex -> sandboxes(ex) }
        server.createContext("/sandbox-envd/") { ex -> envd(ex) }
        server.start()
    }

    private fun sandboxes(ex: HttpExchange) {
        val id = ex.requestURI.path.removePrefix("/sandbox/sandboxes").trim('/').substringBefore('/')
        when {
            ex.requestMethod == "POST" && id.isEmpty() -> {
                val newId = "sbx" + UUID.randomUUID().toString().take(8)
                homes[newId] = Files.createTempDirectory(newId).toFile()
                synchronized(created) { created.add(newId) }
                reply(ex, 201, "application/json", buildJsonObject {
                    put("sandboxID", newId); put("clientID", "client-$newId"); put("envdVersion", "0.1.0")
                }.toString().toByteArray())
            }
            homes[id] == null -> reply(ex, 404, "text/plain", "sandbox not found".toByteArray())
            ex.requestMethod == "DELETE" -> { homes.remove(id)?.deleteRecursively(); reply(ex, 204, "text/plain", ByteArray(0)) }
            else -> reply(ex, 200, "application/json", "{}".toByteArray())
        }
    }

    private fun envd(ex: HttpExchange) {
        val id = ex.requestURI.path.removePrefix("/sandbox-envd/").substringBefore('/')
        val home = homes[id] ?: return reply(ex, 404, "text/plain", "sandbox not found".toByteArray())
        val query = ex.requestURI.rawQuery?.split("&")?.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }.orEmpty()
        val file = query["path"]?.let { File(inHome(it, home)) }
        when {
            ex.requestURI.path.endsWith("/process.Process/Start") -> start(ex, home)
            file == null -> reply(ex, 400, "text/plain", "path missing".toByteArray())
            ex.requestMethod == "GET" ->
                if (file.isFile) reply(ex, 200, "application/octet-stream", file.readBytes())
                else reply(ex, 404, "text/plain", "file not found: ${query["path"]}".toByteArray())
            else -> {
                file.parentFile?.mkdirs()
                file.writeBytes(multipartFile(ex))
                uploads[query["path"]!!] = file.readBytes()
                reply(ex, 200, "application/json", "[]".toByteArray())
            }
        }
    }

    private fun inHome(text: String, home: File) = text.replace("/home/user", home.path)

    /** The bytes of the first part of a multipart/form-data body. */
    private fun multipartFile(ex: HttpExchange): ByteArray {
        val boundary = ("--" + ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')).toByteArray()
        val body = ex.requestBody.readBytes()
        val start = indexOf(body, "\r\n\r\n".toByteArray(), indexOf(body, boundary, 0)) + 4
        return body.copyOfRange(start, indexOf(body, "\r\n".toByteArray() + boundary, start))
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int =
        (from..a.size - b.size).first { i -> b.indices.all { a[i + it] == b[it] } }

    private fun start(ex: HttpExchange, home: File) {
        val body = ex.requestBody.readBytes()
        val request = Json.parseToJsonElement(String(body, 5, ByteBuffer.wrap(body, 1, 4).int)).jsonObject
        val process = request["process"]!!.jsonObject
        val command = listOf(process["cmd"]!!.jsonPrimitive.content) +
            process["args"]!!.jsonArray.map { inHome(it.jsonPrimitive.content, home) }
        val proc = ProcessBuilder(command).directory(home).also { it.environment()["HOME"] = home.path }.start()
        val out = ByteArrayOutputStream()
        fun frame(flags: Int, json: JsonObject) {
            val bytes = json.toString().toByteArray()
            out.write(ByteBuffer.allocate(5 + bytes.size).put(flags.toByte()).putInt(bytes.size).put(bytes).array())
        }
        fun event(case: String, value: JsonObject) = frame(0, buildJsonObject {
            putJsonObject("event") { putJsonObject("event") { put("case", case); put("value", value) } }
        })
        event("start", buildJsonObject { put("pid", proc.pid()) })
        var stderr = ByteArray(0)
        val errReader = Thread { stderr = proc.errorStream.readBytes() }.apply { start() }
        val stdout = proc.inputStream.readBytes()
        errReader.join()
        val timeoutMs = ex.requestHeaders.getFirst("connect-timeout-ms")?.toLongOrNull() ?: 60_000
        if (!proc.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) proc.destroyForcibly()
        val enc = Base64.getEncoder()
        if (stdout.isNotEmpty()) event("data", buildJsonObject { put("stdout", enc.encodeToString(stdout)) })
        if (stderr.isNotEmpty()) event("data", buildJsonObject { put("stderr", enc.encodeToString(stderr)) })
        event("end", buildJsonObject { put("exitCode", proc.exitValue()); put("status", "exit status ${proc.exitValue()}") })
        frame(2, JsonObject(emptyMap()))
        // Every event is collected until the process has ended and is then sent as a single
        // response body, so the caller sees no output while the command runs, unlike a Connect
        // server stream, which delivers each frame as it is produced.
        reply(ex, 200, "application/connect+json", out.toByteArray())
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    override fun close() {
        server.stop(0)
        homes.values.forEach { it.deleteRecursively() }
    }
}
