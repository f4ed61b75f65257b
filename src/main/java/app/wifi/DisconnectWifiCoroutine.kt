/*
 * Disconnects Wi-Fi by running the shell command cmd wifi disconnect-network on the IO dispatcher,
 * turning its exit code into a Result.
 */
package app.wifi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 断开 WiFi 的挂起函数（在 IO 线程执行）。
 */
suspend fun disconnectWifi(): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val process = Runtime.getRuntime().exec(arrayOf("cmd", "wifi", "disconnect-network"))
        try {
            val exitCode = process.waitFor()
            // Trimmed stderr becomes the failure message, or the exit code when stderr is empty.
            val error = process.errorStream.bufferedReader().use { it.readText() }.trim()
            if (exitCode == 0) {
                return@withContext Result.success(Unit)
            } else {
                return@withContext Result.failure(Exception(error.ifEmpty { "exit code=$exitCode" }))
            }
        } finally {
            process.outputStream.close()
            process.inputStream.close()
            process.errorStream.close()
            process.destroy()
        }
    } catch (e: Exception) {
        // Exec and stream errors come back as failures instead of being thrown.
        return@withContext Result.failure(e)
    }
}
