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

/**
 * The Xiaomi home's files under `<filesDir>/ixnetra`: `<domain>/<name>.<ext>`; the token store
 * keeps its own `auth` folder there.
 */
class MIoTStorage(context: Context) {
    val directory = File(context.filesDir, "ixnetra")
    val mutex = Mutex()
    val json = JsonSettings
    val prefix = "config"
    val deviceFilterName = "device_filter"
    val specFilterName = "spec_filter"
    private val configs = ConfigStorageCoroutine(this)

    fun buildPath(domain: String, name: String, ext: String): File = File(File(directory, domain), "$name.$ext")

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

    suspend fun saveFilterConfig(config: DeviceFilterConfig): Boolean = mutex.withLock {
        writeBytes(buildPath(prefix, deviceFilterName, "json"), json.encodeToString(DeviceFilterConfig.serializer(), config).toByteArray())
    }

    suspend fun saveFilterConfig(config: SpecFilterConfig): Boolean = mutex.withLock {
        writeBytes(buildPath(prefix, specFilterName, "json"), json.encodeToString(SpecFilterConfig.serializer(), config).toByteArray())
    }

    suspend fun clear(): Boolean = configs.clearStore()

    companion object {
        fun readBytes(store: MIoTStorage, file: File): ByteArray? = if (file.isFile) file.readBytes() else null
    }
}
