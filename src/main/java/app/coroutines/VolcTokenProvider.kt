/*
 * Fetches a token and caches it for later calls. getToken returns the cached value while the
 * current time is below its expiresAt. Otherwise it takes a Mutex, checks the cache again, fetches
 * tokenUrl and parses the JSON reply into VolcTokenData. Failures of any kind are logged and
 * return null without touching the cache, so the next call tries again.
 */
package app.coroutines

import android.util.Log
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class VolcTokenProvider(private val clientHolder: ClientHolder) {
    private val mutex = Mutex()
    /**
     * This is volatile so the unlocked fast path sees a token written by another thread's refresh.
     */
    @Volatile var cachedToken: VolcTokenData? = null

    suspend fun getToken(): VolcTokenData? {
        cachedToken?.let { if (System.currentTimeMillis() < it.expiresAt) return it }
        // The lock is taken before the try, so the finally only unlocks a lock this call holds.
        mutex.lock()
        try {
            // Another caller may have refreshed the token while this one waited for the lock
            cachedToken?.let { if (System.currentTimeMillis() < it.expiresAt) return it }
            try {
                val client = clientHolder.client
                val body = client.get(tokenUrl)
                    .body<String>()
                val json: JsonObject = Json.parseToJsonElement(body).jsonObject
                // A missing code becomes -1 and fails the check. A non-integer code or a
                // non-object data field throws and ends in the catch below.
                val code = json["code"]?.jsonPrimitive?.int ?: -1
                val msg = json["message"]?.jsonPrimitive?.content ?: ""
                if (code != 0) { Log.e(TAG, "Token API error: code=$code, msg=$msg"); return null }
                val data = json["data"] as JsonObject? ?: run { Log.e(TAG, "Token API response missing 'data' field"); return null }
                val appId = data["app_id"]?.jsonPrimitive?.content
                val jwtToken = data["jwt_token"]?.jsonPrimitive?.content
                val expiresAt = data["expires_at"]?.jsonPrimitive?.long
                if (appId != null && jwtToken != null && expiresAt != null) {
                    val token = VolcTokenData(appId, expiresAt, jwtToken)
                    cachedToken = token
                    // expiresAt is compared with System.currentTimeMillis, so it is read as epoch
                    // milliseconds. A value 1,800,000 ms ahead logs 30min.
                    val expiresInMin = (expiresAt - System.currentTimeMillis()) / 60_000
                    Log.i(TAG, "Token refreshed: app_id=$appId, expires_at=$expiresAt, expires_in=${expiresInMin}min")
                    return token
                }
                Log.e(TAG, "Token API data incomplete (missing app_id, jwt_token, or expires_at)"); return null
            } catch (e: Exception) { Log.e(TAG, "Failed to fetch token", e); return null }
        } finally {
            mutex.unlock()
        }
    }

    companion object {
        /** The token endpoint; a setting may point it elsewhere. */
        @Volatile var tokenUrl = "https://token.example/api/v1/identified/token/refresh-v2"
        private const val TAG = "VolcTokenProvider"
    }
}
