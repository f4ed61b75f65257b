/*
 * Serves account tokens and settings for the signed-in user, reading single keys directly from the
 * auth directory and delegating most getters to a TokenPrefsCoroutine built from this instance.
 * Every write and authTime's read take the same Mutex, so the six storeInfo files and individual
 * saveSetting calls never interleave. loadToken(key) and the prefs-based getters do not take that
 * lock.
 */
package app.network

import android.content.Context
import android.util.Log
import app.devicefilter.TokenPrefsCoroutine
import app.ixnetra.serializers.MiCountry
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTUserInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The on-disk token store: one file per key under `<filesDir>/ixnetra/auth`, the UTF-8 value
 * followed by its SHA-256.
 */
class TokenStorage(context: Context) {
    @JvmField val holder: File = File(context.filesDir, "ixnetra/auth")
    /**
     * kotlinx Mutex is not reentrant, so code inside withLock here must not call another locked
     * method of this class, or it will wait on itself.
     */
    @JvmField val target = Mutex()
    /** The keys that belong to the signed-in account; clear() deletes these and keeps the rest. */
    @JvmField val value: Set<String> = setOf(
        "service_token", "ssecurity", "c_user_id", "user_id", "pass_token", "token_saved_at",
        "cloud_server", "uid", "nickname"
    )
    private val prefs = TokenPrefsCoroutine(this)

    /**
     * Runs after every property initializer above, including prefs; mkdirs' result is ignored, and
     * an existing directory is fine.
     */
    init {
        holder.mkdirs()
    }

    /**
     * Reads without taking the Mutex.
     */
    fun loadToken(key: String): String? = loadToken(this, key)

    suspend fun load(): MiServiceTokenInfo? = prefs.loadServiceToken()

    /** The stored server code: the server of the user's chosen country first, then the one saved at sign-in. */
    suspend fun region(): String? =
        prefs.loadSelectedCountryCode()?.let { code -> MiCountry.countries.find { it.countryCode == code }?.server?.code }
            ?: prefs.loadCloudServer()

    suspend fun language(): String = prefs.loadLanguage()

    suspend fun selectedCountryCode(): String? = prefs.loadSelectedCountryCode()

    suspend fun strategyCodes(): Set<Int> = prefs.loadStrategyCodes()

    suspend fun videoQuality(): Int = prefs.loadVideoQuality()

    suspend fun cameraEnabled(): Boolean = prefs.loadCameraEnabled()

    suspend fun maxScreenshots(): Int = prefs.loadMaxScreenshots()

    suspend fun assistantEnabled(): Boolean = prefs.loadAssistantEnabled()

    /** When the token was saved (ms), 0 when none was. */
    suspend fun authTime(): Long = target.withLock { loadToken("token_saved_at")?.toLongOrNull() ?: 0L }

    suspend fun userDisplayInfo(): MIoTUserInfo? = prefs.loadUserInfo()

    suspend fun shareHomeEnabled(): Boolean = prefs.loadShareHomeEnabled()

    suspend fun clear() = prefs.clearTokenData()

    /**
     * Writes six keys one after another; a failed write is only logged, so the others, including
     * the timestamp written last, still land. uid, nickname and cloud_server are left untouched.
     */
    suspend fun storeInfo(info: MiServiceTokenInfo) = target.withLock {
        saveToken(this, "service_token", info.serviceToken)
        saveToken(this, "ssecurity", info.ssecurity)
        saveToken(this, "c_user_id", info.cUserId)
        saveToken(this, "user_id", info.userId)
        saveToken(this, "pass_token", info.passToken)
        saveToken(this, "token_saved_at", System.currentTimeMillis().toString())
    }

    /** Saves one setting (cloud_server, selected_country_code, language, nickname, ...). */
    suspend fun saveSetting(key: String, value: String) = target.withLock { saveToken(this, key, value) }

    companion object {
        const val TAG = "TokenStorage"

        // Each file holds the UTF-8 value followed by its SHA-256 digest.
        @JvmStatic
        fun saveToken(storage: TokenStorage, key: String, value: String) {
            try {
                val tokenFile = File(storage.holder, "$key.dat")
                val valueBytes = value.toByteArray(Charsets.UTF_8)
                val hash = MessageDigest.getInstance("SHA-256").digest(valueBytes)
                val combined = valueBytes + hash
                tokenFile.writeBytes(combined)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save $key: ${e.message}", e)
            }
        }

        @JvmStatic
        fun loadToken(storage: TokenStorage, key: String): String? {
            try {
                val tokenFile = File(storage.holder, "$key.dat")
                if (!tokenFile.exists()) return null
                val stored = tokenFile.readBytes()
                if (stored.size <= 32) return null
                val valueBytes = stored.copyOfRange(0, stored.size - 32)
                val storedHash = stored.copyOfRange(stored.size - 32, stored.size)
                val expectedHash = MessageDigest.getInstance("SHA-256").digest(valueBytes)
                if (!storedHash.contentEquals(expectedHash)) {
                    Log.e(TAG, "Hash check failed for $key")
                    return null
                }
                return String(valueBytes, Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load $key: ${e.message}", e)
                return null
            }
        }
    }
}
