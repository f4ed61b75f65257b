package app.storage

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The Xiaomi home client's files under `<filesDir>/miot`. The SPEC cache keeps one JSON object per
 * name in `miot_specs/<name>.dict`; every access holds [mutex].
 */
class MIoTStorage(context: Context) {
    val dir = File(context.filesDir, "miot")
    val mutex = Mutex()
    val json = Json { ignoreUnknownKeys = true }

    fun resolveFile(domain: String, name: String, ext: String) = File(File(dir, domain), "$name.$ext")

    fun writeBytes(file: File, bytes: ByteArray): Boolean = try {
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        true
    } catch (e: Exception) {
        Log.e("MIoTStorage", "write error: " + e.message, e)
        false
    }

    // === MIoT 规格缓存写入 ===
    suspend fun saveJsonObject(name: String, jsonObject: JsonObject): Boolean =
        mutex.withLock {
            val file = resolveFile("miot_specs", name, "dict")
            var saved = false
            try {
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
        val file = resolveFile("miot_specs", name, "dict")
        if (!file.isFile) return@withLock null
        try {
            json.parseToJsonElement(file.readText()).jsonObject
        } catch (e: Exception) {
            Log.e("MIoTStorage", "read error: " + e.message, e)
            null
        }
    }

    suspend fun remove(name: String): Boolean = mutex.withLock { resolveFile("miot_specs", name, "dict").delete() }

    /** Drops the whole SPEC cache. */
    suspend fun clear(): Boolean = mutex.withLock { File(dir, "miot_specs").deleteRecursively() }
}
