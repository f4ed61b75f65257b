/*
 * Keeps one process-wide Xiaomi cloud session: token storage, local storage, a shared Ktor client,
 * an MIoTHttpClient and a spec parser, each created lazily from the Context passed to init().
 * init() must run first, because every getter goes through getContext(), which throws otherwise.
 * getClient() first refreshes the token on a best-effort basis when it is older than three days.
 * Then, under the mutex, it builds or updates the MIoTHttpClient from stored credentials and wires
 * callbacks so the client can refresh and reload tokens itself. Refreshes are serialised by
 * refreshMutex, and logout() takes both mutexes before dropping every cached instance.
 */
package miot.spec

import android.content.Context
import android.os.Bundle
import app.auth2.MIoTHttpClient
import app.auth2.AuthStateUpdater
import app.auth2.UserAgentHelper
import app.network.TokenStorage
import app.storage.MIoTStorage
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTUserInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * MiService State Manager
 *
 * Delegates token storage to [TokenStorage] and owns the lifecycle of
 * [MIoTHttpClient], [MIoTSpecParser], and [MIoTStorage].
 * Cloud calls go through [MIoTHttpClient].
 */
object MIoTClientManager {
    private const val TAG = "MIoTClientManager"
    /**
     * Guards creation and update of miotHttpClient and specParser, and the clearing done by
     * logout() and resetForRetry().
     */
    private val mutex = Mutex()

    @Volatile
    private var appContext: Context? = null
    @Volatile
    private var tokenStorage: TokenStorage? = null
    @Volatile
    private var miotHttpClient: MIoTHttpClient? = null
    @Volatile
    private var miotStorage: MIoTStorage? = null
    /**
     * Monitor for the non-suspending getters getStorage() and getTokenStorage(), so two threads
     * cannot each build an instance.
     */
    private val lock = Any()
    /**
     * Built with the OkHttp engine on first use and shared by every MIoTHttpClient and spec
     * parser; nothing here resets it, so it lives as long as the process.
     */
    private val httpClient = lazy { HttpClient(OkHttp) }
    /**
     * Milliseconds of the last successful refresh; 0 means none since start or logout, which turns
     * off the 20-second skip.
     */
    @Volatile
    private var lastRefreshTime: Long = 0L
    /**
     * Serialises token refreshes, and lets logout() wait for a running refresh before clearing
     * state.
     */
    private val refreshMutex = Mutex()
    /**
     * Only written by logout(), which clears it.
     */
    @Volatile
    private var cachedCapabilities: Map<*, *>? = null
    @Volatile
    private var specParser: MIoTSpecParser? = null

    /**
     * Tries the account's country_code, then its region, then the SIM country, then the default
     * locale, and maps the first non-empty value to a server. For example, SIM "FR" becomes "fr"
     * and maps to "de", while an unlisted code such as "au" falls back to "cn".
     */
    fun getCountryCode(): String {
        val ctx = getContext()
        try {
            val am = XiaomiAccountManager.get(ctx)
            val account = am.getXiaomiAccount()
            if (account != null) {
                val cc = am.getUserData(account, "country_code")
                    ?: am.getUserData(account, "region")
                if (!cc.isNullOrEmpty()) return mapCountryToServer(cc.lowercase())
            }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Failed to read account country", e)
        }
        try {
            val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
            val simCc = tm?.simCountryIso?.lowercase()
            if (!simCc.isNullOrEmpty()) return mapCountryToServer(simCc)
        } catch (_: Exception) {}
        // Locale country can be empty, which reaches the else branch and yields "cn".
        return mapCountryToServer(Locale.getDefault().country.lowercase())
    }

    /** Map ISO country code to Xiaomi cloud server suffix. */
    private fun mapCountryToServer(code: String): String = when (code) {
        "cn" -> "cn"
        "us", "br", "mx", "ca" -> "us"
        "de", "gb", "fr", "it", "nl", "es", "pl", "at", "ch", "be" -> "de"
        "sg", "jp", "kr", "tw", "hk", "my", "id", "th", "ph", "vn" -> "sg"
        "ru" -> "ru"
        "in" -> "i2"
        else -> "cn"
    }

    /**
     * Throws IllegalStateException until init() has run.
     */
    internal fun getContext(): Context {
        return appContext
            ?: throw IllegalStateException("MIoTClientManager not initialized. Call init() first.")
    }

    fun init(context: Context) {
        // Keeps the application context rather than the caller's, and a later call replaces it.
        appContext = context.applicationContext
    }

    /**
     * Created once under lock; the trailing elvis only re-reads the volatile field.
     */
    fun getStorage(): MIoTStorage = synchronized(lock) {
        val ctx = getContext()
        if (miotStorage == null) { miotStorage = MIoTStorage(ctx); android.util.Log.d(TAG, "Created MIoTStorage instance") }
        miotStorage ?: throw IllegalStateException("MIoTStorage initialization failed")
    }

    /**
     * getStorage() runs on the caller's thread, while the file load runs on the IO dispatcher.
     */
    suspend fun getDeviceFilterConfig() = getStorage().let { storage ->
        withContext(Dispatchers.IO) { storage.loadDeviceFilterConfig() }
    }

    /**
     * logout() and resetForRetry() null this field, so the next call builds a fresh TokenStorage.
     */
    fun getTokenStorage(): TokenStorage = synchronized(lock) {
        val ctx = getContext()
        if (tokenStorage == null) {
            tokenStorage = TokenStorage(ctx)
            android.util.Log.d(TAG, "Created TokenStorage instance")
        }
        tokenStorage ?: throw IllegalStateException("TokenStorage initialization failed")
    }

    suspend fun getClient(): MIoTHttpClient {
        val ageStorage = getTokenStorage()
        // 259200000 ms is 3 × 86400000 ms, or three days. Authorised four days ago gives
        // 345600000, which exceeds it and logs "4d".
        val tokenAge = withContext(Dispatchers.IO) { System.currentTimeMillis() - ageStorage.authTime() }
        if (tokenAge > 259200000L) {
            android.util.Log.i(TAG, "Token age ${tokenAge / 86400000}d > 3d, proactively refreshing...")
            // Runs outside the mutex; a failed refresh is only logged, and the stored token is
            // used anyway.
            try {
                refreshTokenIfNeeded()
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Proactive refresh failed (best-effort): ${e.message}")
            }
        }

        return mutex.withLock {
            android.util.Log.d(TAG, "getClient() called. _miotClient=${miotHttpClient != null}")
            try {
                val stored = getTokenStorage().load()
                // A missing token ends here, and the message reaches the caller through the
                // rethrow below.
                val finalStored = stored ?: throw IllegalStateException("未授权，请先在设置中授权米家")
                val storage = getTokenStorage()
                // A null stored region falls back to "cn".
                val region = withContext(Dispatchers.IO) { storage.region() } ?: "cn"
                android.util.Log.d(TAG, "getClient() token OK, server=$region")
                val ua = UserAgentHelper.buildUserAgent(getContext(), finalStored.userId, region)

                val client = miotHttpClient
                // The first call builds the client; later calls update its sessionRef in place, so
                // code already holding the client sees the new token, server and user agent.
                if (client == null) {
                    val newClient = MIoTHttpClient(
                        server = region,
                        serviceToken = finalStored.serviceToken,
                        httpClient = httpClient.value,
                        ssecurity = finalStored.ssecurity,
                        userId = finalStored.userId,
                        userAgent = ua,
                    )
                    // Lets the client trigger the debounced refresh and re-read stored credentials
                    // on its own.
                    newClient.tokenRefresher = { refreshTokenIfNeeded() }
                    newClient.tokenProvider = { getTokenStorage().load() }
                    miotHttpClient = newClient
                    android.util.Log.d(TAG, "Created new MIoTHttpClient for server: $region, userId=${finalStored.userId.take(4)}***")
                } else {
                    client.sessionRef.updateAndGet(
                        AuthStateUpdater(region, finalStored.serviceToken, finalStored.ssecurity, finalStored.userId, ua)
                    )
                    android.util.Log.d(TAG, "Updated existing MIoTHttpClient headers, userId=${finalStored.userId.take(4)}***")
                }

                miotHttpClient ?: throw IllegalStateException("MIoTHttpClient creation failed")
            } catch (e: Exception) {
                // Logs and rethrows the original exception unchanged.
                android.util.Log.e(TAG, "getClient() FAILED: ${e.message}", e)
                throw e
            }
        }
    }

    /** One SPEC parser in the language the user chose, sharing the HTTP client and the storage. */
    suspend fun getSpecParser(): MIoTSpecParser {
        // Read before the lock; the parser is created only once, so a later language change has no
        // effect until logout() clears specParser.
        val lang = getTokenStorage().language()
        return mutex.withLock {
            specParser ?: MIoTSpecParser(getContext(), getStorage(), lang, httpClient.value).also { specParser = it }
        }
    }

    /**
     * Only checks that a token is stored, not that it is still valid; a load failure counts as
     * false.
     */
    suspend fun isAuthenticated(): Boolean {
        return try {
            val stored = getTokenStorage().load()
            val result = stored != null
            android.util.Log.d(TAG, "isAuthenticated() = $result")
            result
        } catch (e: Exception) {
            android.util.Log.e(TAG, "isAuthenticated() exception: ${e.message}")
            false
        }
    }

    /**
     * Returns null instead of throwing when reading fails.
     */
    suspend fun getUserDisplayInfo(): MIoTUserInfo? {
        return try {
            val storage = getTokenStorage()
            withContext(Dispatchers.IO) { storage.userDisplayInfo() }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Failed to get user display info: ${e.message}")
            null
        }
    }

    /**
     * Returns null when nothing is stored, without trying a refresh.
     */
    suspend fun getServiceCredentials(): MijiaAuthInfo? {
        val stored = getTokenStorage().load() ?: return null
        return MijiaAuthInfo(stored.serviceToken, stored.ssecurity, stored.userId)
    }

    /**
     * Takes mutex, then refreshMutex, so it waits for any client creation and any refresh in
     * progress.
     */
    suspend fun logout(): Unit = mutex.withLock { refreshMutex.withLock {
        android.util.Log.d(TAG, "logout() starting")
        val storage = getTokenStorage()
        // Persisted data is cleared before the references are dropped; local storage is cleared
        // only if it was ever created.
        withContext(Dispatchers.IO) { storage.clear() }
        miotStorage?.let { withContext(Dispatchers.IO) { it.clear() } }
        miotHttpClient = null
        tokenStorage = null
        miotStorage = null
        specParser = null
        // Reset so the next account's first refresh is not skipped.
        lastRefreshTime = 0L
        cachedCapabilities = null  // invalidate per-account capability cache
        // Dropped so the next getClient() builds a user agent for the new user.
        UserAgentHelper.cachedUserAgent = null
        android.util.Log.d("UserAgentHelper", "UA cache invalidated")
        android.util.Log.d(TAG, "logout() completed. All instances nullified.")
    } }

    /**
     * Skips work after a recent success. With success at t=100000, a call at t=115000 gives 15000
     * < 20000 and returns true; a call at t=125000 refreshes. Failures leave lastRefreshTime
     * unchanged, so they are retried at once.
     */
    suspend fun refreshTokenIfNeeded(): Boolean = refreshMutex.withLock {
        val now = System.currentTimeMillis()
        if (now - lastRefreshTime < 20_000L && lastRefreshTime > 0L) {
            android.util.Log.d(TAG, "Skipping redundant refresh (last refresh ${now - lastRefreshTime}ms ago)")
            return true
        }
        refreshToken()
    }

    private suspend fun refreshToken(): Boolean {
        android.util.Log.d(TAG, "Refreshing mijia token...")
        try {
            val am = XiaomiAccountManager.get(getContext())
            val account = am.getXiaomiAccount()
            if (account != null) {
                try {
                    // Both futures are resolved on the IO dispatcher. The first token is the input
                    // to refreshServiceToken.
                    val boundServiceTokenFuture = am.getServiceToken(account, "mijia", Bundle())
                    val boundInitialToken = withContext(Dispatchers.IO) { boundServiceTokenFuture?.get() }
                    if (boundInitialToken != null) {
                        val refreshFuture = am.refreshServiceToken(account, "mijia", boundInitialToken, null)
                        val refreshedToken = withContext(Dispatchers.IO) { refreshFuture?.get() }
                        // Needs a non-empty serviceToken and security; anything less falls through
                        // to the passToken path.
                        if (refreshedToken != null && !refreshedToken.serviceToken.isNullOrEmpty() && !refreshedToken.security.isNullOrEmpty()) {
                            val oldStored = getTokenStorage().load()
                            val newInfo = MiServiceTokenInfo(
                                serviceToken = refreshedToken.serviceToken,
                                ssecurity = refreshedToken.security,
                                cUserId = refreshedToken.cUserId ?: oldStored?.cUserId ?: "",
                                userId = account.name,
                                passToken = oldStored?.passToken ?: "",
                            )
                            getTokenStorage().storeInfo(newInfo)
                            // Set only after the new token is stored, so the debounce follows real
                            // successes.
                            lastRefreshTime = System.currentTimeMillis()
                            android.util.Log.i(TAG, "mijia token refreshed via refreshServiceToken")
                            return true
                        } else {
                            android.util.Log.w(TAG, "refreshServiceToken failed, trying passToken fallback...")
                        }
                    } else {
                        android.util.Log.w(TAG, "refreshServiceToken failed, trying passToken fallback...")
                    }
                } catch (e: Exception) {
                    // Errors in the account-manager step are caught here, so they still reach the
                    // passToken fallback.
                    android.util.Log.w(TAG, "refreshServiceToken error: ${e.message}, trying passToken fallback...")
                }
            }

            // Reached when there is no account or the first strategy did not succeed; needs a
            // non-empty stored passToken.
            val stored = getTokenStorage().load()
            if (stored != null && stored.passToken.isNotEmpty()) {
                val passToken = stored.passToken
                // The returned pair supplies serviceToken first and ssecurity second; null means
                // the login failed.
                val result = withContext(Dispatchers.IO) { XiaomiApiClient.loginWithPassToken(stored.userId, passToken) }
                if (result != null) {
                    val newInfo = MiServiceTokenInfo(
                        serviceToken = result.first,
                        ssecurity = result.second,
                        userId = stored.userId,
                        cUserId = stored.cUserId,
                        passToken = passToken,
                    )
                    getTokenStorage().storeInfo(newInfo)
                    lastRefreshTime = System.currentTimeMillis()
                    android.util.Log.i(TAG, "mijia token refreshed via passToken")
                    return true
                } else {
                    android.util.Log.w(TAG, "passToken refresh failed — passToken may be expired")
                }
            }
        } catch (e: Exception) {
            // An exception outside the inner try, including one from the passToken path, returns
            // false immediately.
            android.util.Log.e(TAG, "Token refresh error", e)
            return false
        }

        // Reached when no passToken is stored or the passToken login returned null.
        android.util.Log.w(TAG, "All token refresh strategies failed")
        return false
    }

    /**
     * Drops only the token storage, the HTTP client and the user-agent cache. Local storage, the
     * spec parser, lastRefreshTime and persisted tokens stay, so the next getClient() rebuilds the
     * client from the same stored credentials.
     */
    suspend fun resetForRetry(): Unit = mutex.withLock {
        tokenStorage = null
        miotHttpClient = null
        UserAgentHelper.cachedUserAgent = null
        android.util.Log.d("UserAgentHelper", "UA cache invalidated")
        android.util.Log.d(TAG, "resetForRetry: cleared all cached instances for fresh retry")
    }

    /**
     * Writes on the IO dispatcher and logs how many homes the config holds.
     */
    suspend fun saveDeviceFilterConfig(config: DeviceFilterConfig) {
        val storage = getStorage()
        withContext(Dispatchers.IO) { storage.saveFilterConfig(config) }
        android.util.Log.d(TAG, "Saved device filter config: ${config.homes.size} homes")
    }

    suspend fun saveSpecFilterConfig(config: SpecFilterConfig) {
        val storage = getStorage()
        // Same storage method name as the device config, chosen by the argument's type.
        withContext(Dispatchers.IO) { storage.saveFilterConfig(config) }
        android.util.Log.d(TAG, "Saved spec filter config")
    }
}
