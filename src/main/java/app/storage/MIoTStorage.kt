/*
 * Stores files under one root directory at paths built from a domain, a name and an extension.
 * Loading and clearing the filter configs go through a config helper. Saving the configs and
 * reading, writing or deleting the cached spec objects all hold one shared mutex, so those
 * operations run one at a time. Write failures come back as false and are logged, not thrown.
 */
package app.storage

import android.content.Context
import android.util.Log
import app.devicefilter.ConfigStorageCoroutine
import app.devicefilter.JsonSettings
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The Xiaomi home's files under `<filesDir>/ixnetra`: `<domain>/<name>.<ext>`; the token store
 * keeps its own `auth` folder there, the SPEC cache one JSON object per name in `miot_specs/<name>.dict`.
 */
class MIoTStorage(context: Context) {
    val directory = File(context.filesDir, "ixnetra")
    /**
     * Kotlin's Mutex is not reentrant. A method here that holds the lock must not call another
     * locking method, or it suspends forever.
     */
    val mutex = Mutex()
    val json = JsonSettings
    /**
     * prefix is the domain folder of the filter configs. The device config lands in
     * <directory>/config/device_filter.json, and the spec config sits beside it as
     * spec_filter.json.
     */
    val prefix = "config"
    val deviceFilterName = "device_filter"
    val specFilterName = "spec_filter"
    /**
     * Properties initialize in declaration order, so the helper is built after the fields above it
     * are set. Moving this line higher would hand it an instance whose later fields are still
     * null.
     */
    private val configs = ConfigStorageCoroutine(this)

    /**
     * For example, domain "miot_specs", name "x" and ext "dict" give
     * <directory>/miot_specs/x.dict.
     */
    fun buildPath(domain: String, name: String, ext: String): File = File(File(directory, domain), "$name.$ext")

    /**
     * Creates the domain folder on the first write, then replaces any existing contents. Any
     * exception is logged and returned as false.
     */
    fun writeBytes(file: File, bytes: ByteArray): Boolean = try {
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        true
    } catch (e: Exception) {
        Log.e("MIoTStorage", "write ${file.name} error: ${e.message}", e)
        false
    }

    suspend fun loadDeviceFilterConfig(): DeviceFilterConfig? = configs.loadDeviceFilterConfig()

    suspend fun loadSpecFilterConfig(): SpecFilterConfig? = configs.loadSpecFilterConfig()

    /**
     * The two overloads are chosen by the config's type, and each writes its own file.
     */
    suspend fun saveFilterConfig(config: DeviceFilterConfig): Boolean = mutex.withLock {
        writeBytes(buildPath(prefix, deviceFilterName, "json"), json.encodeToString(DeviceFilterConfig.serializer(), config).toByteArray())
    }

    suspend fun saveFilterConfig(config: SpecFilterConfig): Boolean = mutex.withLock {
        writeBytes(buildPath(prefix, specFilterName, "json"), json.encodeToString(SpecFilterConfig.serializer(), config).toByteArray())
    }

    // === MIoT 规格缓存写入 ===
    suspend fun saveJsonObject(name: String, jsonObject: JsonObject): Boolean =
        mutex.withLock {
            val file = buildPath("miot_specs", name, "dict")
            var saved = false
            try {
                // The text is encoded explicitly as UTF-8.
                val bytes = json.encodeToString(JsonObject.serializer(), jsonObject)
                    .toByteArray(Charsets.UTF_8)
                saved = writeBytes(file, bytes)
            } catch (e: Exception) {
                Log.e("MIoTStorage", "saveJsonObject serialize error: " + e.message, e)
            }
            // False when serialization throws or writeBytes reports failure.
            saved
        }

    /** The cached object [name], or null when there is none or it does not parse. */
    suspend fun read(name: String): JsonObject? = mutex.withLock {
        val file = buildPath("miot_specs", name, "dict")
        // A missing path or a directory returns null without logging.
        if (!file.isFile) return@withLock null
        try {
            // A parse error, or valid JSON that is not an object (jsonObject throws on it), is
            // caught below and gives null.
            json.parseToJsonElement(file.readText()).jsonObject
        } catch (e: Exception) {
            Log.e("MIoTStorage", "read error: " + e.message, e)
            null
        }
    }

    /**
     * Returns false when there was no file to delete.
     */
    suspend fun remove(name: String): Boolean = mutex.withLock { buildPath("miot_specs", name, "dict").delete() }

    /**
     * Delegates to the helper without taking the mutex here.
     */
    suspend fun clear(): Boolean = configs.clearStore()

    companion object {
        // Reads without the mutex. Returns null when the path is not a regular file.
        fun readBytes(store: MIoTStorage, file: File): ByteArray? = if (file.isFile) file.readBytes() else null
    }
}
