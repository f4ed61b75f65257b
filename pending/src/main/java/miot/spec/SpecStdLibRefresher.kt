package miot.spec

import android.util.Log
import app.daldelix.SuspendTask
import app.devicefilter.DeviceFilterCoroutine
import de.q0_2
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Kinds 1–5 each load one spec type. Any kind outside 0–5 runs initialize.
 */
suspend fun SpecStdLib.refreshKind(kind: Int): Any? = when (kind) {
    0 -> this.refreshFromCloud()
    1 -> this.loadType("action")
    2 -> this.loadType("device")
    3 -> this.loadType("event")
    4 -> this.loadType("property")
    5 -> this.loadType("service")
    else -> this.initialize()
}

// ──────────────── 内部刷新逻辑 ────────────────

private suspend fun SpecStdLib.refreshFromCloud(): Boolean {
    // 1. 尝试从云端获取
    val result = withContext(q0_2.c, DeviceFilterCoroutine(this, null, 2)) as JsonObject?
    if (result != null) {
        applyStdLib(result)
        // 更新缓存
        val cacheObj = buildJsonObject {
            put("data", result)
            // The timestamp is stored in whole seconds, not milliseconds.
            put("ts", System.currentTimeMillis() / 1000)
        }
        // The cache is written only after applyStdLib returns normally.
        withContext(q0_2.c, SuspendTask(cache, "spec_std_lib", cacheObj, null))
        loaded = true
        Log.d("MIoTSpecStdLib", "Refreshed spec std lib from cloud")
        return true
    }

    // 2. 云端失败 → 用过期缓存兜底
    val cached = cache.read("spec_std_lib")
    val cachedData = cached?.get("data") as JsonElement?
    val cachedObj = cachedData?.jsonObject
    if (cachedObj != null) {
        applyStdLib(cachedObj)
        loaded = true
        Log.w("MIoTSpecStdLib", "Failed to refresh, used expired cache")
        // This returns false even though data was loaded, so callers can tell stale cache from a
        // fresh refresh.
        return false
    }

    Log.e("MIoTSpecStdLib", "Failed to init spec std lib")
    return false
}
