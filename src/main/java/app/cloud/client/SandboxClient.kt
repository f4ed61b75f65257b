/*
 * Drives a remote sandbox service over HTTP: it creates, re-times and deletes sandboxes, moves
 * files in and out, and runs shell commands. Every request goes through the client held by the
 * injected holder, to a base URL read from the shared companion field at call time. runScript
 * turns a script into one shell command and passes it through executeCommand to startProcess.
 * startProcess sends one Connect-framed JSON request, reads the whole framed response, and hands
 * each frame to handleEvent, which collects output and the exit code. Failed calls that look like
 * a lost sandbox throw SandboxNotFoundException; other failures throw, are only logged, or become
 * a failed CommandResult, depending on the method.
 */
package app.cloud.client

import android.util.Log
import app.coroutines.ClientHolder
import app.sandbox.CommandResult
import com.lorlarix.osbot.tools.cloud.model.CreateSandboxRequest
import com.lorlarix.osbot.tools.cloud.model.SandboxInfo
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import io.ktor.http.content.TextContent
import java.nio.ByteBuffer
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * HTTP client for the sandbox service behind the LLM proxy.
 *
 * Manages sandboxed code execution environments with plain HTTP calls
 * and connect-protocol streams.
 */
class SandboxClient(
    private val serviceTokenHttpClient: ClientHolder,
) {

    /**
     * Unknown fields in service responses are skipped, so extra fields the server adds do not
     * break decoding into SandboxInfo.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Creates a new sandbox with the given [template] and [timeout] in seconds.
     */
    suspend fun createSandbox(template: String, timeout: Int): SandboxInfo {
        Log.d("SandboxClient", "Creating sandbox with template=$template, timeout=$timeout")
        val body = json.encodeToString(CreateSandboxRequest.serializer(), CreateSandboxRequest(template, timeout))
        val response = serviceTokenHttpClient.client.post("${Companion.baseUrl}/sandbox/sandboxes") {
            setBody(TextContent(body, ContentType.Application.Json))
        }
        if (!response.status.isSuccess()) {
            // Any non-2xx status throws, and the status and the response body are kept in the
            // message.
            throw IllegalStateException("Failed to create sandbox: ${response.status} — ${response.bodyAsText()}")
        }
        return json.decodeFromString(SandboxInfo.serializer(), response.bodyAsText())
    }

    /**
     * Executes a command in the sandbox via the Process/Start connect stream.
     */
    suspend fun executeCommand(
        info: SandboxInfo,
        command: String,
        timeout: Int,
    ): CommandResult {
        // Only the first 80 characters of the command are logged, so long commands and scripts do
        // not flood the log.
        Log.d("SandboxClient", "Executing command in sandbox ${info.sandboxId}: ${command.take(80)}")
        return startProcess(info, command, timeout)
    }

    /**
     * Runs a script by writing it to a temp file and invoking the appropriate interpreter.
     */
    suspend fun runScript(
        info: SandboxInfo,
        language: String,
        script: String,
        timeout: Int,
    ): CommandResult {
        // An unrecognised language falls back to bash with a .sh file, just like "shell" or "sh".
        val (ext, interpreter) = when (language.lowercase()) {
            "python" -> "py" to "python3"
            "javascript", "js" -> "js" to "node"
            "bash", "shell", "sh" -> "sh" to "bash"
            else -> "sh" to "bash"
        }
        // Base64 leaves only letters, digits, '+', '/' and '=', so quotes, newlines and '$' in the
        // script cannot be read by the outer shell when it is echoed.
        val scriptB64 = Base64.getEncoder().encodeToString(script.toByteArray(Charsets.UTF_8))
        // The path depends only on the extension, so each run of the same language overwrites the
        // previous script file.
        val path = "/home/user/.sandbox_script.$ext"
        // The '&&' means the interpreter runs only if decoding and writing the file succeeded.
        return executeCommand(
            info,
            "echo $scriptB64 | base64 -d > $path && $interpreter $path",
            timeout,
        )
    }

    /**
     * Sets the sandbox timeout in seconds.
     */
    suspend fun setSandboxTimeout(sandboxId: String, timeout: Int) {
        Log.d("SandboxClient", "Setting sandbox $sandboxId timeout to ${timeout}s")
        val body = buildJsonObject {
            put("timeout", timeout)
        }.toString()
        val response = serviceTokenHttpClient.client.post("${Companion.baseUrl}/sandbox/sandboxes/$sandboxId/timeout") {
            setBody(TextContent(body, ContentType.Application.Json))
        }
        // A failed timeout change is only logged, so the caller carries on with the old timeout
        // still in force.
        if (!response.status.isSuccess()) {
            Log.w("SandboxClient", "Failed to set timeout for sandbox $sandboxId: ${response.status}")
        }
    }

    /**
     * Uploads a file to the sandbox at [path].
     */
    suspend fun uploadFile(
        info: SandboxInfo,
        path: String,
        bytes: ByteArray,
    ) {
        Log.d("SandboxClient", "Uploading file to $path (${bytes.size} bytes)")
        val response = serviceTokenHttpClient.client.post(
            "${Companion.baseUrl}/sandbox-envd/${info.sandboxId}/files?path=${path.encodeURLParameter()}",
        ) {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append("file", bytes, Headers.build {
                            // The part name is the last path segment, for example
                            // "/home/user/data/in.csv" gives "in.csv"; the full destination
                            // travels in the URL-encoded path query parameter.
                            append(HttpHeaders.ContentDisposition, "filename=\"${path.substringAfterLast('/')}\"")
                        })
                    },
                ),
            )
        }
        if (!response.status.isSuccess()) {
            val errorBody = response.bodyAsText()
            // A status or body that means the sandbox is lost gets its own exception type; every
            // other failure becomes an IllegalStateException.
            if (isSandboxGone(response.status, errorBody)) {
                throw SandboxNotFoundException(info.sandboxId, "upload: ${response.status} — $errorBody")
            }
            throw IllegalStateException("File upload failed: ${response.status} — $errorBody")
        }
    }

    /**
     * Downloads a file from the sandbox at [path] and returns its bytes.
     */
    suspend fun downloadFile(info: SandboxInfo, path: String): ByteArray {
        val response = serviceTokenHttpClient.client.get(
            "${Companion.baseUrl}/sandbox-envd/${info.sandboxId}/files?path=${path.encodeURLParameter()}",
        )
        if (response.status.isSuccess()) {
            // On success the raw bytes are returned unchanged, with no text decoding.
            return response.readBytes()
        }
        val errorBody = response.bodyAsText()
        // A missing file also answers 404 "not found"; only a 502 or a body naming the sandbox
        // means the sandbox itself is gone.
        if (isSandboxGone(response.status, errorBody) &&
            (response.status.value == 502 || errorBody.contains("sandbox", ignoreCase = true))) {
            throw SandboxNotFoundException(info.sandboxId, "download: ${response.status} — $errorBody")
        }
        throw IllegalStateException("File download failed: ${response.status} — $errorBody")
    }

    // ---- Private connect-protocol helpers ----

    /**
     * Deletes the sandbox; a failure is only logged.
     */
    suspend fun destroySandbox(info: SandboxInfo) {
        // Unlike uploadFile and downloadFile, a failed delete does not throw, so cleanup code can
        // call this without a try block.
        val response = serviceTokenHttpClient.client.delete("${Companion.baseUrl}/sandbox/sandboxes/${info.sandboxId}")
        if (!response.status.isSuccess()) {
            Log.w("SandboxClient", "Failed to destroy sandbox ${info.sandboxId}: ${response.status}")
        }
    }

    /**
     * Holds the base URL that every request is built on, plus the stateless parsing helpers.
     */
    companion object {
        /** The sandbox service behind the LLM proxy; a setting may point it elsewhere. */
        @Volatile var baseUrl = "https://api.sandbox.example/llm-proxy"

        /**
         * 502 and 404 always count as gone; any other status counts only by its body, for example
         * a 400 with "Sandbox has expired" returns true.
         */
        private fun isSandboxGone(status: HttpStatusCode, body: String): Boolean {
            return status.value == 502 || status.value == 404 ||
                body.lowercase().let {
                    it.contains("not found") ||
                    (it.contains("sandbox") && (it.contains("expired") || it.contains("gone")))
                }
        }

        /**
         * Appends base64-encoded stdout/stderr data from a Process Stream event to the
         * output builders.
         */
        private fun appendOutput(event: JsonObject?, stdout: StringBuilder, stderr: StringBuilder) {
            // Each output chunk is base64 text; its bytes are appended one char per byte in arrival
            // order and decoded as UTF-8 once the stream has been read.
            event?.get("stdout")?.let { e ->
                val b64 = e.jsonPrimitive.contentOrNull ?: return@let
                // ISO-8859-1 maps each byte to exactly one char, so a UTF-8 character split across
                // two chunks is rebuilt when the whole builder is decoded at the end of
                // startProcess.
                val decoded = Base64.getDecoder().decode(b64).toString(Charsets.ISO_8859_1)
                stdout.append(decoded)
            }
            event?.get("stderr")?.let { e ->
                val b64 = e.jsonPrimitive.contentOrNull ?: return@let
                val decoded = Base64.getDecoder().decode(b64).toString(Charsets.ISO_8859_1)
                stderr.append(decoded)
            }
        }

        /**
         * Handles one Process Stream event; calls [onExit] when an "end" event is received.
         */
        private fun handleEvent(
            envelope: JsonObject,
            stdout: StringBuilder,
            stderr: StringBuilder,
            onExit: (Int) -> Unit,
        ) {
            // An envelope without an "event" object is ignored; a non-object value throws, and the
            // caller's try block catches it.
            val event = envelope["event"]?.let { it.jsonObject } ?: return
            // The nested "event" object is the oneof wrapper; when it is absent the flat shapes
            // below are tried instead.
            val oneOf = event["event"]?.let { it.jsonObject }

            // Check oneof format: {"event":{"case":"data","value":{...},...}}
            val caseName = oneOf?.get("case")?.let { it.jsonPrimitive.contentOrNull }
            val value = oneOf?.get("value")?.let { it.jsonObject }
            // Once the oneof shape is found, an unknown case name is ignored, and "keepalive" does
            // nothing.
            if (oneOf != null) {
                when (caseName) {
                    "start" -> Log.d("SandboxClient", "Process started with pid=${value?.get("pid")?.let { it.jsonPrimitive.intOrNull }}")
                    "data" -> appendOutput(value, stdout, stderr)
                    "end" -> {
                        // The exit code is looked up as "exitCode", then "exit_code", then parsed
                        // from "status"; for example {"status":"exit status 2"} gives 2.
                        val code = value?.get("exitCode")?.let { it.jsonPrimitive.intOrNull }
                            ?: value?.get("exit_code")?.let { it.jsonPrimitive.intOrNull }
                            ?: run {
                                val status = value?.get("status")?.let { element ->
                                    element.jsonPrimitive.contentOrNull
                                }
                                parseExitCode(status)
                            }
                        onExit(code)
                    }
                    "keepalive" -> { }
                }
                // Returning here stops a oneof event from also being read as a flat event.
                return
            }

            // Flat format: {"event":{"data":{"stdout":"...","stderr":"..."}}}
            event["data"]?.let { dataElem ->
                appendOutput(dataElem.jsonObject, stdout, stderr)
                return
            }

            // Flat format: {"event":{"end":{"exitCode":N,...}}}
            event["end"]?.let { endElem ->
                val obj = endElem.jsonObject
                val code = obj["exitCode"]?.let { it.jsonPrimitive.intOrNull }
                    ?: obj["exit_code"]?.let { it.jsonPrimitive.intOrNull }
                    ?: run {
                        val status = obj["status"]?.let { element ->
                            element.jsonPrimitive.contentOrNull
                        }
                        parseExitCode(status)
                    }
                onExit(code)
                return
            }

            // Flat format: {"event":{"start":{"pid":N,...}}}
            event["start"]?.let { startElem ->
                val obj = startElem.jsonObject
                Log.d("SandboxClient", "Process started with pid=${obj["pid"]?.let { it.jsonPrimitive.intOrNull }}")
                return
            }
        }

        /**
         * Extracts numeric exit code from a status string like "exit status 1" or "exit status: 127",
         * or -1 when there is none.
         */
        private fun parseExitCode(status: String?): Int {
            if (status == null) return -1
            // "exit status: 127" gives 127, while a status with no digits, such as "signal:
            // killed", gives -1.
            val regex = Regex("""exit status:?\s*(\d+)""")
            return regex.find(status)?.groupValues?.get(1)?.toIntOrNull() ?: -1
        }
    }

    /**
     * Sends a Process/Start request and collects the server-stream response.
     *
     * The request body is the Connect-enveloped JSON payload; the response is a
     * sequence of Connect envelope frames containing JSON messages.
     */
    private suspend fun startProcess(
        info: SandboxInfo,
        command: String,
        timeout: Int,
    ): CommandResult {
        // baseUrl is read on every call, so a change to the companion field takes effect on the
        // next command.
        val url = "$baseUrl/sandbox-envd/${info.sandboxId}/process.Process/Start"
        val payload = buildJsonObject {
            putJsonObject("process") {
                // A login shell loads the user's profile before running the command, and the
                // command goes to bash -c as one argument.
                put("cmd", "/bin/bash")
                putJsonArray("args") { add("-l"); add("-c"); add(command) }
            }
            // No stdin is attached, so the command cannot wait for input.
            put("stdin", false)
        }
        val payloadBytes = payload.toString().toByteArray(Charsets.UTF_8)
        // The Connect frame is a one-byte flag, a four-byte big-endian length and the payload; for
        // example a 20-byte payload gives 25 bytes, with bytes 1 to 4 reading 00 00 00 14.
        val envelope = ByteBuffer.allocate(5 + payloadBytes.size).run {
            put(0x00) // flags: uncompressed
            putInt(payloadBytes.size)
            put(payloadBytes)
            array()
        }

        val response = serviceTokenHttpClient.client.post(url) {
            header("connect-protocol-version", "1")
            header("connect-content-encoding", "identity")
            // The timeout in seconds becomes milliseconds, for example 30 becomes "30000".
            header("connect-timeout-ms", (timeout * 1000).toString())
            contentType(ContentType("application", "connect+json"))
            setBody(envelope)
        }

        if (!response.status.isSuccess()) {
            val body = response.bodyAsText()
            Log.e("SandboxClient", "Process/Start failed: ${response.status} — $body")
            // Only a lost sandbox throws; any other HTTP failure comes back as a result with exit
            // code -1 and the error in stderr.
            if (isSandboxGone(response.status, body)) {
                throw SandboxNotFoundException(info.sandboxId, "${response.status} — $body")
            }
            return CommandResult(
                stdout = "",
                stderr = "Process/Start failed: ${response.status} — $body",
                exitCode = -1,
            )
        }

        // The whole stream is buffered before any frame is read, so no output is seen until the
        // process ends or the stream closes.
        val bytes = response.readBytes()
        val stdout = StringBuilder()
        val stderr = StringBuilder()
        // The exit code stays -1 unless an "end" event sets it.
        var exitCode = -1
        var off = 0

        // Each pass needs at least the five header bytes; a tail shorter than that is dropped.
        while (off + 5 <= bytes.size) {
            val flags = bytes[off].toInt()
            // This reads the four length bytes after the flag as one big-endian int.
            val frameLen = ByteBuffer.wrap(bytes, off + 1, 4).int
            val frameStart = off + 5
            val frameEnd = frameStart + frameLen
            // A truncated frame stops parsing, but the output gathered so far is still returned.
            if (frameEnd > bytes.size) {
                Log.w("SandboxClient", "Incomplete envelope frame at offset $off")
                break
            }

            val frameJson = bytes.copyOfRange(frameStart, frameEnd).toString(Charsets.UTF_8)
            off = frameEnd

            // Flag bit 0x02 marks the end-of-stream frame, which carries an error or trailers
            // instead of an event.
            if (flags and 0x02 == 0) {
                try {
                    val envelope = json.parseToJsonElement(frameJson).jsonObject
                    // The callback writes the local exitCode, so if more than one "end" event
                    // arrives, the last one wins.
                    handleEvent(envelope, stdout, stderr) { exitCode = it }
                } catch (e: Exception) {
                    // One bad frame is logged and skipped, and the frames after it are still read.
                    Log.w("SandboxClient", "Failed to parse event: ${e.message}")
                }
            } else {
                try {
                    val errEnvelope = json.parseToJsonElement(frameJson).jsonObject
                    errEnvelope["error"]?.let { errElem ->
                        val errObj = errElem.jsonObject
                        val msg = errObj["message"]?.let { it.jsonPrimitive.contentOrNull }
                            ?: "unknown error"
                        Log.e("SandboxClient", "Stream error: $msg")
                        // The message is stored as one char per UTF-8 byte, like the stream
                        // output, so the decode step at the end restores it correctly.
                        stderr.append(msg.toByteArray(Charsets.UTF_8).toString(Charsets.ISO_8859_1))
                    }
                } catch (e: Exception) { }
                // Parsing stops at the end-of-stream frame, and any bytes after it are ignored.
                break
            }
        }

        // Each builder holds one char per byte, so going back through ISO-8859-1 to bytes and then
        // decoding as UTF-8 gives the real text.
        return CommandResult(
            stdout.toString().toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8),
            stderr.toString().toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8),
            exitCode,
        )
    }
}
