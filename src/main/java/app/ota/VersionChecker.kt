/*
 * Fetches update metadata from a URL and parses it into VersionInfo, returning a Result instead of
 * throwing. A timestamp query parameter is appended so each call asks for a fresh response. Before
 * parsing, the text is patched so that full-width commas and colons next to quotes become ASCII,
 * and commas right before a closing bracket are dropped. Any exception during the request, read or
 * parse becomes Result.failure. The client is public so ApkDownloader can reuse it.
 */
package app.ota

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import com.lorlarix.osbot.ota.model.VersionInfo
import kotlinx.serialization.json.Json

/**
 * 版本检查器
 */
class VersionChecker(val client: HttpClient) {
    suspend fun checkVersion(updateUrl: String): Result<VersionInfo> {
        return try {
            // 添加时间戳参数
            val urlWithTimestamp = if (updateUrl.contains("?")) {
                "$updateUrl&_t=${System.currentTimeMillis()}"
            } else {
                "$updateUrl?_t=${System.currentTimeMillis()}"
            }
            Log.d("OtaClient", "Checking for updates at: $urlWithTimestamp")

            // 发送HTTP请求
            Log.d("OtaClient", "Sending HTTP GET request...")
            val response = client.get(urlWithTimestamp)
            Log.d("OtaClient", "Received response with status: ${response.status}")

            // 读取响应体为文本
            Log.d("OtaClient", "Reading response body as text...")
            val responseText = response.bodyAsText()
            Log.d("OtaClient", "Response body: $responseText")

            // 清理JSON文本，将引号附近的中文标点替换为英文标点，并去掉括号前多余的逗号
            val cleanedJson = responseText
                .replace("\"\\s*，\\s*".toRegex(), "\",")  // 处理引号后的中文逗号（允许有空格）
                .replace("，\\s*\"".toRegex(), ",\"")  // 处理中文逗号后的引号（允许有空格）
                .replace("\"\\s*：\\s*".toRegex(), "\":")  // 处理引号后的中文冒号（允许有空格）
                .replace(",\\s*([}\\]])".toRegex(), "$1")  // 处理逗号后的括号（逗号后没有引号）

            Log.d("OtaClient", "Cleaned response body: $cleanedJson")

            // 使用Json.decodeFromString解析响应体
            Log.d("OtaClient", "Parsing JSON...")
            // Uses the default Json settings, so fields unknown to VersionInfo make decoding fail
            // and return a failure.
            val versionInfo = Json.decodeFromString(VersionInfo.serializer(), cleanedJson)

            Log.d("OtaClient", "New version available: ${versionInfo.version}")
            Result.success(versionInfo)
        } catch (e: Exception) {
            Log.e("OtaClient", "Failed to check version: ${e.javaClass.simpleName}", e)
            Result.failure(e)
        }
    }
}
