/*
 * Carries a service token, ssecurity, user id and User-Agent, plus an HTTP client owned by each
 * instance. Each instance method forwards to the companion function of the same name, passing
 * itself as helper. generateNonce makes a nonce, and signNonce hashes the decoded ssecurity
 * together with a given nonce. sign computes a Base64 HMAC-SHA256 under any key bytes, mapToJson
 * serialises a sorted map, and parseResponse turns one JSON line into a chunk.
 */
package app.data

import app.ixnetra.serializers.MiJiaAssistantChunk
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The signed session of a Mijia request: token, ssecurity, user and User-Agent, with an HTTP client
 * that does not time out (streams stay open as long as the server sends).
 */
class SessionHelper(
    @JvmField val serviceToken: String,
    @JvmField val ssecurity: String,
    @JvmField val userId: String,
    @JvmField val userAgent: String,
) {
    /**
     * Zero disables the call, read and write timeouts in OkHttp, and each SessionHelper builds its
     * own client rather than sharing one.
     */
    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(0L, TimeUnit.MILLISECONDS)
        .readTimeout(0L, TimeUnit.MILLISECONDS)
        .writeTimeout(0L, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * These members resolve to the companion overloads because the argument lists differ, so
     * changing a companion signature breaks the matching member at compile time.
     */
    fun generateNonce(): String = generateNonce(this)

    fun signNonce(nonce: String): ByteArray = signNonce(this, nonce)

    fun mapToJson(map: TreeMap<*, *>): String = mapToJson(this, map)

    fun sign(key: ByteArray, data: String): String = sign(this, key, data)

    fun parseResponse(line: String): MiJiaAssistantChunk = parseResponse(this, line)

    companion object {

        @JvmStatic
        fun mapToJson(helper: SessionHelper, map: TreeMap<*, *>): String =
            map.entries.joinToString(",", "{", "}") { "${quote("${it.key}")}:${quote("${it.value}")}" }

        private fun quote(s: String): String {
            val sb = StringBuilder("\"")
            for (c in s) when {
                c == '"' -> sb.append("\\\"")
                c == '\\' -> sb.append("\\\\")
                c == '\n' -> sb.append("\\n")
                c == '\r' -> sb.append("\\r")
                c == '\t' -> sb.append("\\t")
                c < ' ' -> sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
            return sb.append('"').toString()
        }

        // Random 64-bit value followed by the current time in minutes, Base64 without line wrapping.
        @JvmStatic
        fun generateNonce(helper: SessionHelper): String {
            // The 12 written bytes encode to 16 Base64 characters.
            val bos = java.io.ByteArrayOutputStream()
            val dos = java.io.DataOutputStream(bos)
            dos.writeLong(java.security.SecureRandom().nextLong())
            dos.writeInt((System.currentTimeMillis() / 60_000).toInt())
            dos.flush()
            return android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.NO_WRAP)
        }

        // SHA-256 over the decoded ssecurity followed by the decoded nonce.
        @JvmStatic
        fun signNonce(helper: SessionHelper, nonce: String): ByteArray {
            // Both inputs must be valid Base64, or decode throws IllegalArgumentException; the
            // digest is always 32 bytes.
            val ssecBytes = android.util.Base64.decode(helper.ssecurity, android.util.Base64.DEFAULT)
            val nonceBytes = android.util.Base64.decode(nonce, android.util.Base64.DEFAULT)
            val digest = java.security.MessageDigest.getInstance("SHA-256")
            return digest.digest(ssecBytes + nonceBytes)
        }

        @JvmStatic
        fun sign(helper: SessionHelper, key: ByteArray, data: String): String {
            // The 32-byte MAC encodes to 44 characters; DEFAULT appends a newline, which trim
            // strips.
            val mac = javax.crypto.Mac.getInstance("HmacSHA256")
            mac.init(javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"))
            val hash = mac.doFinal(data.toByteArray(Charsets.UTF_8))
            return android.util.Base64.encodeToString(hash, android.util.Base64.DEFAULT).trim()
        }

        @JvmStatic
        fun parseResponse(helper: SessionHelper, line: String): MiJiaAssistantChunk {
            // Malformed JSON throws JSONException; absent keys take the defaults shown, and error
            // is null only when the key is missing.
            val json = org.json.JSONObject(line)
            return MiJiaAssistantChunk(
                code = json.optInt("code", 0),
                isClose = json.optBoolean("close", false),
                answerEnd = json.optBoolean("answer_end", false),
                strategy = json.optInt("strategy", -1),
                questionId = json.optString("question_id", ""),
                answerId = json.optString("answer_id", ""),
                reasoningChunk = json.optString("reasoning_chunk", ""),
                answerChunk = json.optString("answer_chunk", ""),
                sessionId = json.optString("session_id", ""),
                sessionTime = json.optLong("session_time", 0),
                memory = json.optString("memory", ""),
                answer = json.optString("answer", ""),
                reasoning = json.optString("reasoning", ""),
                error = if (json.has("error")) json.optString("error") else null,
            )
        }
    }
}
