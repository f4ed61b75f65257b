/*
 * Holds one of three unrelated kinds of state in the same five untyped fields, chosen by the
 * constructor used. The fields hold either a scheduler with three listener sets, a session built
 * from a token, ssecurity, user id and optional extra, or objects built over a database. Each
 * method casts the fields back to the types it needs. So hashWithSsecurity works only on an
 * instance from the string constructor, and registerListener works only on one from the scheduler
 * constructor; any other instance throws ClassCastException. The companion functions build JSON
 * from a sorted map, make and hash a nonce, compute a Base64 HMAC-SHA256 and parse one JSON
 * response line into a chunk.
 */
package app.data

import app.auth2.EncodingFunction
import app.functions.SwitchedLambda
import app.network.RoomConfiguration
import app.network.TableAdapter
import app.scheduling.UpdateScheduler
import app.tracking.TrackedNode
import app.ixnetra.serializers.MiJiaAssistantChunk
import app.security.g0
import app.security.h0
import app.bridge.c_2
import com.lorlarix.osbot.data.local.AppDatabase_Impl
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class SessionHelper {

    /**
     * Holds the scheduler, the service token or the database, depending on the constructor;
     * callers cast it back before use.
     */
    @JvmField
    val owner: Any

    @JvmField
    val primary: Any

    @JvmField
    val secondary: Any

    @JvmField
    val tertiary: Any?

    @JvmField
    val handle: Any

    /**
     * Starts all three sets empty, and registerListener relies on that to detect the first entry;
     * handle wraps this instance and is what registerListener gives to the scheduler.
     */
    constructor(scheduler: UpdateScheduler) {
        owner = scheduler
        primary = LinkedHashSet<TrackedNode>()
        secondary = LinkedHashSet<TrackedNode>()
        tertiary = LinkedHashSet<TrackedNode>()
        handle = SwitchedLambda(5, this)
    }

    constructor(serviceToken: String, ssecurity: String, userId: String, extra: String?) {
        owner = serviceToken
        primary = ssecurity
        secondary = userId
        tertiary = extra
        val builder = g0()
        val unit = TimeUnit.MILLISECONDS
        builder.x = c_2.b(0L, unit)
        builder.b(0L, unit)
        builder.c(0L, unit)
        builder.f = true
        handle = h0(builder)
    }

    /**
     * Every field except owner receives an object built over the same database, and owner keeps
     * the database itself.
     */
    constructor(database: AppDatabase_Impl) {
        owner = database
        primary = TableAdapter(database, 11)
        secondary = RoomConfiguration(database, 4)
        tertiary = DaoStatement(database, 1)
        handle = DaoStatement(database, 2)
        DaoStatement(database, 3)
    }

    companion object {

        /**
         * Entries come out in the TreeMap's key order, joined by commas inside braces, so an empty
         * map gives "{}".
         */
        @JvmStatic
        fun mapToJson(helper: SessionHelper, map: TreeMap<*, *>): String = map.entries.joinToString(",", "{", "}", transform = EncodingFunction::entryToJson)

        // Random 64-bit value followed by the current time in minutes, Base64 without line wrapping.
        @JvmStatic
        fun generateNonce(helper: SessionHelper): String {
            // DataOutputStream writes big-endian, 8 bytes of random value and 4 bytes of minutes,
            // and 12 bytes encode to exactly 16 Base64 characters with no padding.
            val bos = java.io.ByteArrayOutputStream()
            val dos = java.io.DataOutputStream(bos)
            dos.writeLong(java.security.SecureRandom().nextLong())
            dos.writeInt((System.currentTimeMillis() / 60_000).toInt())
            dos.flush()
            return android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.NO_WRAP)
        }

        // SHA-256 over the decoded ssecurity followed by the decoded nonce.
        @JvmStatic
        fun hashWithSsecurity(helper: SessionHelper, nonce: String): ByteArray {
            // Needs primary to be a Base64 String; decode throws IllegalArgumentException on
            // malformed input, and ssecurity bytes come before the nonce bytes, so swapping them
            // changes the 32-byte digest.
            val ssecBytes = android.util.Base64.decode(
                helper.primary as String,
                android.util.Base64.DEFAULT,
            )
            val nonceBytes = android.util.Base64.decode(
                nonce,
                android.util.Base64.DEFAULT,
            )
            val digest = java.security.MessageDigest.getInstance("SHA-256")
            return digest.digest(
                ssecBytes + nonceBytes,
            )
        }

        @JvmStatic
        fun hmacSha256Base64(
            helper: SessionHelper,
            key: ByteArray,
            data: String,
        ): String {
            // The 32-byte MAC encodes to 44 characters; DEFAULT adds a trailing newline, which
            // trim removes.
            val mac = javax.crypto.Mac.getInstance("HmacSHA256")
            mac.init(javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"))
            val hash = mac.doFinal(data.toByteArray(Charsets.UTF_8))
            return android.util.Base64.encodeToString(
                hash,
                android.util.Base64.DEFAULT,
            ).trim()
        }

        @JvmStatic
        fun parseResponse(helper: SessionHelper, line: String): MiJiaAssistantChunk {
            // A malformed line throws JSONException; missing keys fall back to 0, false, -1 for
            // strategy, empty strings or 0, and error stays null only when the key is absent.
            val json = JSONObject(line)
            return MiJiaAssistantChunk(
                code = json.optInt("code", 0),
                close = json.optBoolean("close", false),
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

    // Hands the pending callback to the scheduler only when the first entry across all groups arrives.
    fun registerListener(group: LinkedHashSet<TrackedNode>, listener: TrackedNode) {
        // add returns false for a duplicate, so a listener already in the group triggers nothing;
        // the total is counted after insertion, so the first add into empty sets gives 0+1+0 = 1
        // and invokes the scheduler, while the next gives 2 and does not.
        if (group.add(listener)) {
            val total =
                (primary as LinkedHashSet<*>).size + (secondary as LinkedHashSet<*>).size + (tertiary as LinkedHashSet<*>).size
            if (total == 1) {
                (owner as UpdateScheduler).invoke(handle as SwitchedLambda)
            }
        }
    }
}
