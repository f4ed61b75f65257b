/*
 * Reads saved string entries from TokenStorage by key and turns them into typed values, falling
 * back to defaults when an entry is missing or malformed. Each method runs inside the prefs.target
 * mutex, so reads never interleave with one another or with other holders of that lock.
 * clearTokenData deletes the files in prefs.holder whose base name appears in prefs.value and
 * leaves all other files in place.
 */
package app.devicefilter

import android.util.Log
import app.network.TokenStorage
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTUserInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import kotlinx.coroutines.sync.withLock

class TokenPrefsCoroutine(private val prefs: TokenStorage) {

    /** 加载持久化的用户信息（uid + nickname） */
    suspend fun loadUserInfo(): MIoTUserInfo? {
        return prefs.target.withLock {
            // Both uid and nickname must be present, or the result is null; the other two fields
            // are set to empty strings.
            val uid = prefs.loadToken("uid") ?: return@withLock null
            val name = prefs.loadToken("nickname") ?: return@withLock null
            MIoTUserInfo("", name, "", uid)
        }
    }

    /** 加载持久化的服务 Token */
    suspend fun loadServiceToken(): MiServiceTokenInfo? {
        return prefs.target.withLock {
            // service_token, ssecurity and c_user_id are required; user_id falls back to the
            // c_user_id value and pass_token falls back to "".
            val svcToken = prefs.loadToken("service_token") ?: return@withLock null
            val ssecurity = prefs.loadToken("ssecurity") ?: return@withLock null
            val cUserId = prefs.loadToken("c_user_id") ?: return@withLock null
            val userId = prefs.loadToken("user_id") ?: cUserId
            val passToken = prefs.loadToken("pass_token") ?: ""
            MiServiceTokenInfo(svcToken, ssecurity, cUserId, userId, passToken)
        }
    }

    /** 已保存的 Token 距今时长（毫秒），-1 = 无保存记录 */
    suspend fun loadTokenSavedAge(): Long {
        return prefs.target.withLock {
            val saved = prefs.loadToken("token_saved_at")?.toLongOrNull()
            // For example, saved=1000 with the current time at 61000 gives 60000; a missing or
            // non-numeric value gives -1.
            if (saved != null) System.currentTimeMillis() - saved else -1L
        }
    }

    /** 加载用户选择的云端地 */
    suspend fun loadCloudServer(): String? {
        return prefs.target.withLock {
            prefs.loadToken("cloud_server")
        }
    }

    /** 加载用户选择的语言 */
    suspend fun loadLanguage(): String {
        return prefs.target.withLock {
            prefs.loadToken("language") ?: "zh-Hans"
        }
    }

    /** 加载最大截图数量 */
    suspend fun loadMaxScreenshots(): Int {
        return prefs.target.withLock {
            val v = prefs.loadToken("max_screenshots")
            // A stored "5" is raised to 10, "80" stays 80, and a missing or unparsable value gives
            // 50.
            v?.toIntOrNull()?.coerceAtLeast(10) ?: 50
        }
    }

    /** 加载用户手动选择的国家/服务器代码 */
    suspend fun loadSelectedCountryCode(): String? {
        return prefs.target.withLock {
            prefs.loadToken("selected_country_code")
        }
    }

    /** 用户选择的策略代码 */
    suspend fun loadStrategyCodes(): Set<Int> {
        return prefs.target.withLock {
            // A stored value of "1, 2,x,2" becomes {1, 2}: entries are trimmed, non-integers are
            // dropped and duplicates collapse.
            prefs.loadToken("selected_strategy_codes")
                ?.split(",")
                ?.mapNotNull { it.trim().toIntOrNull() }
                ?.toSet()
                ?: emptySet()
        }
    }

    /** 视频质量 */
    suspend fun loadVideoQuality(): Int {
        return prefs.target.withLock {
            // A missing or non-numeric value gives 0.
            prefs.loadToken("video_quality")?.toIntOrNull() ?: 0
        }
    }

    /** AI 助手开关 */
    suspend fun loadAssistantEnabled(): Boolean {
        return prefs.target.withLock {
            // Only the exact string "1" enables the option; "true" or a missing value gives false.
            prefs.loadToken("assistant_enabled") == "1"
        }
    }

    /** 摄像头开关 */
    suspend fun loadCameraEnabled(): Boolean {
        return prefs.target.withLock {
            prefs.loadToken("camera_enabled") == "1"
        }
    }

    /** 共享家庭开关 */
    suspend fun loadShareHomeEnabled(): Boolean {
        return prefs.target.withLock {
            prefs.loadToken("share_home_enabled") == "1"
        }
    }

    suspend fun clearTokenData() {
        prefs.target.withLock {
            try {
                // If listFiles returns null, nothing is deleted, yet the success message below is
                // still logged.
                prefs.holder.listFiles()?.forEach {
                    // Matching uses the name without its extension, so every file sharing a listed
                    // base name is deleted whatever its extension.
                    if (it.nameWithoutExtension in prefs.value) {
                        it.delete()
                    }
                }
                Log.d("TokenStorage", "Auth data cleared (user preferences preserved)")
            } catch (e: Exception) {
                Log.e("TokenStorage", "Failed to clear token data: ${e.message}", e)
            }
        }
    }
}
