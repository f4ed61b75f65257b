/*
 * Chooses by kind between a cloud refresh and a plain load. The refresh fetches on the IO
 * dispatcher, applies the data, caches it with a timestamp and returns true. If the fetch gives
 * null, it applies any cached data and returns false. With no cache it only logs and returns
 * false, and loaded is left unchanged.
 */
package miot.spec

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Kind 0 refreshes the std lib from the cloud; any other kind loads it (from the cache while fresh).
 */
suspend fun SpecStdLib.refreshKind(kind: Int): Any? = when (kind) {
    0 -> this.refreshFromCloud()
    else -> this.loadStdLib()
}

// ──────────────── 内部刷新逻辑 ────────────────

private suspend fun SpecStdLib.refreshFromCloud(): Boolean {
    // 1. 尝试从云端获取
    val result = withContext(Dispatchers.IO) { fetchRemote() } as JsonObject?
    if (result != null) {
        applyData(result)
        // 更新缓存
        val cacheObj = buildJsonObject {
            put("data", result)
            // The timestamp is in seconds, so 12345678 ms is stored as 12345.
            put("ts", System.currentTimeMillis() / 1000)
        }
        withContext(Dispatchers.IO) { cache.saveJsonObject("spec_std_lib", cacheObj) }
        loaded = true
        Log.d("MIoTSpecStdLib", "Refreshed spec std lib from cloud")
        return true
    }

    // 2. 云端失败 → 用过期缓存兜底
    val cached = cache.read("spec_std_lib")
    // The stored data is used whatever its ts, and a non-object value makes the following
    // jsonObject call throw.
    val cachedData = cached?.get("data") as JsonElement?
    val cachedObj = cachedData?.jsonObject
    if (cachedObj != null) {
        applyData(cachedObj)
        loaded = true
        Log.w("MIoTSpecStdLib", "Failed to refresh, used expired cache")
        return false
    }

    Log.e("MIoTSpecStdLib", "Failed to init spec std lib")
    return false
}
