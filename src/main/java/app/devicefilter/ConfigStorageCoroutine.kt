/*
 * Loads the device-filter and spec-filter configs from JSON files in MIoTStorage and clears the
 * storage directory. Each method runs inside store.mutex, so these reads and the clear are
 * serialized with any other code holding that same lock. A config file's path is built from
 * store.prefix, its name and the "json" extension. Any exception is logged, and the method then
 * returns null for a load or false for the clear.
 */
package app.devicefilter

import android.util.Log
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import app.storage.MIoTStorage
import kotlinx.coroutines.sync.withLock

class ConfigStorageCoroutine(
    private val store: MIoTStorage
) {
    /** 加载设备过滤配置 */
    suspend fun loadDeviceFilterConfig(): DeviceFilterConfig? {
        return store.mutex.withLock {
            try {
                val file = store.buildPath(store.prefix, store.deviceFilterName, "json")
                val data = MIoTStorage.readBytes(store, file)
                // If readBytes returns null, the result is null without decoding; a decode failure
                // is caught below and also yields null.
                data?.let { store.json.decodeFromString(DeviceFilterConfig.serializer(), String(it, Charsets.UTF_8)) }
            } catch (e: Exception) {
                Log.e("MIoTStorage", "loadDeviceFilterConfig error: ${e.message}", e)
                null
            }
        }
    }

    /** 加载规格过滤配置 */
    suspend fun loadSpecFilterConfig(): SpecFilterConfig? {
        return store.mutex.withLock {
            try {
                val file = store.buildPath(store.prefix, store.specFilterName, "json")
                val data = MIoTStorage.readBytes(store, file)
                data?.let { store.json.decodeFromString(SpecFilterConfig.serializer(), String(it, Charsets.UTF_8)) }
            } catch (e: Exception) {
                Log.e("MIoTStorage", "loadSpecFilterConfig error: ${e.message}", e)
                null
            }
        }
    }

    /** 清除存储（保留 auth 目录） */
    suspend fun clearStore(): Boolean {
        return store.mutex.withLock {
            try {
                // Only a top-level directory named "auth" survives; a plain file named "auth" is
                // deleted. If listFiles returns null, nothing is removed but true is still
                // returned.
                store.directory.listFiles()?.forEach { if (!(it.isDirectory && it.name == "auth")) { if (it.isDirectory) it.deleteRecursively() else it.delete() } }
                true
            } catch (e: Exception) {
                Log.e("MIoTStorage", "clear error: ${e.message}", e)
                false
            }
        }
    }
}
