/*
 * Builds a "history" command with a page size and a timestamp cursor, posts it to /scene/history
 * and returns the log entries with the cursor for the next call. The cursor is the smallest
 * positive "time" among the returned entries, meant to be passed back as startId.
 */
package app.auth2

import app.background.AppToolException

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Fetches scene execution history from the MiOT /scene/history API.
 *
 * Returns the raw log entries together with the cursor for the next page,
 * which is 0 when there are no more entries.
 */
internal class SceneHistoryFetcher(
    private val client: MIoTHttpClient,
    private val maxCount: Int,
    private val startId: Long,
    private val homeId: String?,
    private val ownerUid: String?,
    private val sceneId: String?,
) {
    suspend fun fetch(): Pair<List<JsonObject>, Long> {
        val data = buildJsonObject {
            put("command", "history")
            put("limit", maxCount)
            // A startId of zero or below starts from the current time in seconds.
            if (startId > 0) {
                put("timestamp", startId)
            } else {
                val nowSeconds = System.currentTimeMillis() / 1000
                put("timestamp", nowSeconds)
            }
            // Home and owner ids that do not parse as numbers are left out of the request.
            if (!homeId.isNullOrEmpty()) {
                val hId = homeId.toLongOrNull()
                if (hId != null) put("home_id", hId)
            }
            if (!ownerUid.isNullOrEmpty()) {
                val oUid = ownerUid.toLongOrNull()
                if (oUid != null) put("owner_uid", oUid)
            }
            if (!sceneId.isNullOrEmpty()) {
                put("did", sceneId)
            }
        }

        val requestBody = data
        val response = client.post("/scene/history", requestBody)

        val result = client.asJsonObject(response["result"])
            ?: throw AppToolException("Invalid scene log response", false)

        // A missing history array gives an empty page with cursor 0.
        val historyArray = client.asJsonArray(result["history"])
            ?: return Pair(emptyList(), 0L)

        var minTimestamp: Long = Long.MAX_VALUE
        val logs = historyArray.map { logJson ->
            val logObj = logJson.jsonObject
            val t = logObj["time"]?.let {
                it.jsonPrimitive.longOrNull
            } ?: 0L
            // Entries without a positive numeric time are still returned but do not affect the
            // cursor.
            if (t > 0 && t < minTimestamp) minTimestamp = t
            logObj
        }

        // A short page ends paging: with maxCount 20, 12 logs give 0, while 20 logs whose oldest
        // time is 1700 give 1700.
        val nextCursor = if (minTimestamp < Long.MAX_VALUE && logs.size >= maxCount) minTimestamp else 0L
        return Pair(logs, nextCursor)
    }
}
