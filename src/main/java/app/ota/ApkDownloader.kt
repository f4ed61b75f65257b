/*
 * Streams an APK over HTTP into a target file and reports percent progress as a cold Flow. It
 * borrows the HttpClient owned by the given VersionChecker. Nothing runs until the flow is
 * collected, and each collection downloads again and overwrites the file. Errors are logged and
 * rethrown, so the collector sees the failure.
 */
package app.ota

import android.util.Log
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.File
import java.io.FileOutputStream

/**
 * APK下载器
 */
class ApkDownloader(
    private val url: String,
    private val checker: VersionChecker,
    private val targetFile: File
) {
    fun download(): Flow<Int> = flow {
        try {
            Log.d("OtaClient", "Starting APK download from: $url")
            val response = checker.client.get(url)
            Log.d("OtaClient", "Response status: ${response.status}")
            if (response.status.value == 200) {
                // A missing or non-numeric Content-Length becomes 0, which later switches progress
                // reporting to 0%.
                val contentLength = response.headers["Content-Length"]?.toLongOrNull() ?: 0L
                Log.d("OtaClient", "Content length: $contentLength bytes")
                // Creates missing parent directories so the FileOutputStream below can open the
                // file.
                targetFile.parentFile?.mkdirs()

                val channel: ByteReadChannel = response.bodyAsChannel()
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytes = 0L

                FileOutputStream(targetFile).use { outputStream ->
                    while (channel.readAvailable(buffer).also { bytesRead = it } > 0) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytes += bytesRead

                        // 计算下载进度（无论contentLength是否为0都报告）
                        val progress = if (contentLength > 0) {
                            (totalBytes * 100 / contentLength).toInt()
                        } else {
                            0 // 无法确定进度时显示为0
                        }
                        Log.d("OtaClient", "Download progress: $progress% ($totalBytes / $contentLength)")
                        emit(progress)
                    }
                }

                Log.d("OtaClient", "APK downloaded successfully: ${targetFile.absolutePath}")
                Log.d("OtaClient", "Downloaded file size: ${targetFile.length()} bytes")
                // After the loop, 100 is always emitted, even when the length was unknown and
                // every chunk reported 0.
                emit(100)
            } else {
                val errorMessage = "Download failed with status code: ${response.status.value}"
                // Any status other than 200 is an error, including other 2xx codes, and no file is
                // written.
                throw Exception(errorMessage)
            }
        } catch (e: Exception) {
            Log.e("OtaClient", "Download failed: ${e.message}", e)
            // Rethrowing after logging passes the error downstream instead of ending the flow
            // silently.
            throw e
        }
    }
}
