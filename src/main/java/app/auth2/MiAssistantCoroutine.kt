/*
 * Calls the assistant service over signed HTTP form posts. askAssistant streams answer events into
 * a channel, and getStrategyConfig fetches which knowledge hints apply. Both use the same scheme:
 * a fresh nonce is signed by the session and Base64-encoded, then joined with the path, the nonce
 * and the JSON data, and that message is signed again. The form carries signature, nonce and data,
 * and a cookie carries the user id and service token. askAssistant takes a channel's producer
 * scope and suspends until that channel closes.
 */
package app.auth2

import android.util.Base64
import android.util.Log
import app.data.SessionHelper
import app.ixnetra.serializers.KnowledgeHints
import java.util.TreeMap
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.json.JSONObject

/**
 * Each instance holds one question's parameters; the nullable ones are sent only when set.
 */
class MiAssistantCoroutine(
    private val uid: String,
    private val homeId: String,
    private val question: String,
    private val ownerUid: String?,
    private val sessionId: String?,
    private val sessionTime: Long?,
    private val memory: String?,
    private val session: SessionHelper,
) {

    suspend fun askAssistant(scope: ProducerScope<String>) {
        // TreeMap orders keys alphabetically, so the same inputs always reach mapToJson in the
        // same order.
        val payload = TreeMap<String, String>()
        payload["uid"] = uid
        payload["home_id"] = homeId
        payload["question"] = question
        ownerUid?.let { payload["owner_uid"] = it }
        sessionId?.let { payload["session_id"] = it }
        // Only sessionTime needs conversion; for example 42 is sent as "42".
        sessionTime?.let { payload["session_time"] = it.toString() }
        memory?.let { payload["memory"] = it }

        val nonce = session.generateNonce()
        val signedNonce = session.signNonce(nonce)
        // Base64.DEFAULT appends a line break, which trim removes so the text joins cleanly into
        // the message.
        val signedNonceText = Base64.encodeToString(signedNonce, Base64.DEFAULT).trim()
        // The same data string goes into both the signed message and the form field, so the server
        // can check what was signed.
        val signedDataParam = session.mapToJson(payload)
        // The signature covers the path, the signed nonce, the nonce and the data
        val message = "$SIGN_PATH&$signedNonceText&$nonce&data=$signedDataParam"
        val signature = session.sign(signedNonce, message)

        // Only the first 30 characters of the question and 10 of the nonce are logged.
        Log.d(TAG, "askAssistant: uid=$uid, homeId=$homeId, q=${question.take(30)}...")
        Log.d(TAG, "signPath=$SIGN_PATH, nonce=${nonce.take(10)}...")
        Log.d(TAG, "signMessage length: ${message.length}")
        Log.d(TAG, "URL=$ASSISTANT_URL")

        val formBodyBuilder = FormBody.Builder()
        formBodyBuilder.add("signature", signature)
        formBodyBuilder.add("_nonce", nonce)
        formBodyBuilder.add("data", signedDataParam)
        val formBody = formBodyBuilder.build()

        val cookieString = "userId=${session.userId}; serviceToken=${session.serviceToken}"

        // Accept text/event-stream asks for a server-sent event stream, which the EventSource
        // below parses.
        val request = Request.Builder()
            .url(ASSISTANT_URL)
            .method("POST", formBody)
            .header("User-Agent", session.userAgent)
            .header("Cookie", cookieString)
            .header("Accept", "text/event-stream")
            .header("x-xiaomi-protocal-flag-cli", "PROTOCAL-HTTP2")
            .build()

        val client = session.client
        val listener = object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // trySend is used because this callback cannot suspend; each event's data string
                // becomes one channel element.
                scope.trySend(data)
            }

            override fun onClosed(eventSource: EventSource) {
                // A normal end of stream closes the channel, which ends awaitClose below.
                scope.close()
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // Closing with the throwable makes the collector see the failure as an exception;
                // a null throwable closes normally.
                scope.close(t)
            }
        }
        val eventSource = EventSources.createFactory(client).newEventSource(request, listener)
        // Suspends until the channel closes, then cancels the stream, so cancelling the collector
        // also stops the HTTP request.
        scope.awaitClose { eventSource.cancel() }
    }

    companion object {
        private const val TAG = "MiJiaAssistantClient"
        private const val SIGN_PATH = "/miclaw/llm/api/mihome/assistant"
        private const val STRATEGY_PATH = "/miclaw/llm/api/mihome/config/strategy"

        /** The assistant's stream host; a setting, so the tests point it at the stand-in. */
        @JvmStatic
        var streamBaseUrl = "https://stream.api.mijia.tech"
        /**
         * A getter, so a change to streamBaseUrl applies to later requests.
         */
        private val ASSISTANT_URL get() = "$streamBaseUrl/app$SIGN_PATH"

        /**
         * The strategy config: the knowledge hints whose codes the server lists for the user.
         * Blocking; empty on every failure (HTTP error, a code other than 0 or 200, no data, no
         * usable codes, any exception).
         */
        @JvmStatic
        fun getStrategyConfig(session: SessionHelper): Map<Int, String> = try {
            val nonce = session.generateNonce()
            val signedNonce = session.signNonce(nonce)
            // The strategy request signs only the user id as its data.
            val dataJson = session.mapToJson(TreeMap(mapOf("uid" to session.userId)))
            val stringToSign = "$STRATEGY_PATH&${Base64.encodeToString(signedNonce, Base64.DEFAULT).trim()}&$nonce&data=$dataJson"
            val formBody = FormBody.Builder().add("signature", session.sign(signedNonce, stringToSign))
                .add("_nonce", nonce).add("data", dataJson).build()
            val request = Request.Builder().url("$streamBaseUrl/app$STRATEGY_PATH").method("POST", formBody)
                .header("User-Agent", session.userAgent)
                .header("Cookie", "userId=${session.userId}; serviceToken=${session.serviceToken}")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("x-xiaomi-protocal-flag-cli", "PROTOCAL-HTTP2")
                .build()
            // execute blocks the calling thread, and use closes the response after reading.
            session.client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                Log.d(TAG, "getStrategyConfig: HTTP ${response.code}, body=${body.take(500)}")
                // A non-success status leaves root null, so apiCode is null and the check below
                // returns an empty map.
                val root = if (response.isSuccessful) JSONObject(body) else null
                val apiCode = root?.optInt("code", -1)
                val data = root?.optJSONArray("data")
                // && binds tighter than ||, so the result is empty when the code is neither 0 nor
                // 200, or when data is missing.
                if (apiCode != 0 && apiCode != 200 || data == null) emptyMap()
                else {
                    // optInt yields -1 for entries that are not numbers, and those are then
                    // removed; for example [3,"x",5] becomes {3,5}.
                    val serverCodes = (0 until data.length()).mapTo(LinkedHashSet()) { data.optInt(it, -1) } - (-1)
                    // Keeps the HINTS order and drops server codes that have no hint.
                    KnowledgeHints.HINTS.filterKeys { it in serverCodes }
                }
            }
        } catch (e: Exception) {
            // Any parse or network error lands here and yields an empty map.
            Log.e(TAG, "getStrategyConfig failed: ${e.message}", e)
            emptyMap()
        }
    }
}
