package app.xiaomi.ui

import android.util.Log
import app.chat.ChatUiSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import miot.spec.MIoTClientManager

/**
 * Suspend body run after a successful login: stores the token info, prepares
 * the storage for the account and server, publishes the login state and
 * reports the result. The busy flag is cleared when it ends.
 */
internal class AccountLoginCoroutine(
    private val tokenInfo: com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo,
    private val account: String,
    private val preferredServer: String?,
    private val defaultServer: String,
    private val onResult: (Boolean) -> Unit,
    private val onDone: () -> Unit,
    private val errorFormat: String,
    private val serverState: androidx.compose.runtime.MutableState<String>,
    private val userIdState: androidx.compose.runtime.MutableState<String?>,
    private val loggedInState: androidx.compose.runtime.MutableState<Boolean>,
    private val accountState: androidx.compose.runtime.MutableState<String>,
    private val messageState: androidx.compose.runtime.MutableState<String?>,
    private val busyState: androidx.compose.runtime.MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            // Store the token info before any other use of the storage
            val storage = MIoTClientManager.getTokenStorage()
            // Store the token info first, because the migration and load below run against this
            // storage.
            storage.storeInfo(tokenInfo)
            withContext(Dispatchers.IO) {
                storage.migrateFromDefault(account)
            }
            val uid = tokenInfo.userId
            // Falls back to the default server when no server was chosen.
            val cloudServer = preferredServer ?: defaultServer
            withContext(Dispatchers.IO) {
                storage.loadInfo(uid, cloudServer)
            }
            // UI state is written on the caller's context after the IO steps. If any step above
            // throws, none of it is set.
            serverState.value = cloudServer
            userIdState.value = uid
            loggedInState.value = true
            accountState.value = account
            messageState.value = null
            withContext(Dispatchers.IO) {
                storage.setAuthenticated(true)
            }
            // Call onResult AFTER token storage is done.
            onResult(true)
            // onResult and onDone run only when every storage step succeeded.
            onDone()
        } catch (e: Exception) {
            Log.e("IxneTraAuth", "Auth error", e)
            // A null exception message is formatted as an empty string.
            messageState.value = errorFormat.format(e.message ?: "")
        } finally {
            // Runs on both success and failure, so the busy flag never stays set.
            ChatUiSupport.writeFlag(busyState, false)
        }
    }
}
