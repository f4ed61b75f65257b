/*
 * Resolves a region and a MiServiceTokenInfo, then launches XiaomiTokenLoginCoroutine in the given
 * scope and hands it the shared UI states and callbacks. The constructor that is used fixes mode,
 * and mode decides which group of lateinit fields is set. run reads only the group that belongs to
 * its own mode. Mode 0 fetches the system token on the IO dispatcher. When no token comes back, it
 * posts a message, clears loading and opens the login screen, and it logs any exception and
 * formats it into messageState. Mode 1 builds the token from the stored strings and falls back to
 * region "cn". It has no catch, so its exceptions propagate out of run.
 */
package app.xiaomi.ui

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import app.agent2.AccountRepository
import app.activity.ActivityRef
import app.chat.ChatUiSupport
import app.util.RegionParser
import app.xiaomi.auth.TokenStore
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutine body for the Xiaomi Home login.
 *
 * Mode 0 uses the system account credentials, mode 1 builds the token from the
 * values entered by the user. Both resolve the saved region and continue in
 * [XiaomiTokenLoginCoroutine].
 */
class XiaomiLoginCoroutine {
  /**
   * Set only by the constructors: 1 for the token-field constructor and 0 for the account-based
   * one.
   */
  private val mode: Int
  private val label: String
  private val serviceId: String
  private val scope: CoroutineScope
  private val onSuccess: (MiServiceTokenInfo) -> Unit
  private val onFailure: () -> Unit
  private val userState: MutableState<String>
  private val regionState: MutableState<String>
  private val errorState: MutableState<String>
  private val tokenState: MutableState<String>
  private val messageState: MutableState<String>
  private val loadingState: MutableState<Boolean>

  // Mode 0 only
  private lateinit var account: AccountRepository
  /**
   * Formatted with the caught exception's message when mode 0 fails.
   */
  private lateinit var errorFormat: String
  private lateinit var context: Context
  private lateinit var activityRef: ActivityRef
  private lateinit var navigationState: MutableState<Any?>

  // Mode 1 only
  private lateinit var userId: String
  private lateinit var serviceToken: String
  private lateinit var ssecurity: String
  private lateinit var cUserId: String
  private lateinit var passToken: String
  private lateinit var displayName: String

  /**
   * Sets mode 1 and the token fields only, so the account group stays uninitialised, and run never
   * touches it in this mode.
   */
  constructor(
    userId: String,
    serviceToken: String,
    ssecurity: String,
    cUserId: String,
    passToken: String,
    displayName: String,
    scope: CoroutineScope,
    label: String,
    onSuccess: (MiServiceTokenInfo) -> Unit,
    onFailure: () -> Unit,
    serviceId: String,
    userState: MutableState<String>,
    regionState: MutableState<String>,
    errorState: MutableState<String>,
    tokenState: MutableState<String>,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>,
  ) {
    mode = 1
    this.userId = userId
    this.serviceToken = serviceToken
    this.ssecurity = ssecurity
    this.cUserId = cUserId
    this.passToken = passToken
    this.displayName = displayName
    this.scope = scope
    this.label = label
    this.onSuccess = onSuccess
    this.onFailure = onFailure
    this.serviceId = serviceId
    this.userState = userState
    this.regionState = regionState
    this.errorState = errorState
    this.tokenState = tokenState
    this.messageState = messageState
    this.loadingState = loadingState
  }

  /**
   * Sets mode 0 and the account group only, so userId and the other token fields stay
   * uninitialised.
   */
  constructor(
    account: AccountRepository,
    label: String,
    errorFormat: String,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    context: Context,
    activityRef: ActivityRef,
    navigationState: MutableState<Any?>,
    scope: CoroutineScope,
    onSuccess: (MiServiceTokenInfo) -> Unit,
    onFailure: () -> Unit,
    serviceId: String,
    userState: MutableState<String>,
    regionState: MutableState<String>,
    errorState: MutableState<String>,
    tokenState: MutableState<String>,
  ) {
    mode = 0
    this.account = account
    this.label = label
    this.errorFormat = errorFormat
    this.messageState = messageState
    this.loadingState = loadingState
    this.context = context
    this.activityRef = activityRef
    this.navigationState = navigationState
    this.scope = scope
    this.onSuccess = onSuccess
    this.onFailure = onFailure
    this.serviceId = serviceId
    this.userState = userState
    this.regionState = regionState
    this.errorState = errorState
    this.tokenState = tokenState
  }

  /**
   * Returns as soon as the follow-up coroutine is launched, not when the token login finishes.
   * Results arrive through onSuccess, onFailure and the shared states.
   */
  suspend fun run() {
    when (mode) {
      0 -> {
        try {
          val store = TokenStore.preferences()
          val savedRegion = withContext(Dispatchers.IO) { store.readRegion() }
          // A saved region that fails to parse, or parses without a code, falls back to
          // TokenStore.defaultRegion in the same way as a missing one.
          val region = if (savedRegion != null) {
            RegionParser.parse(savedRegion)?.region?.code ?: TokenStore.defaultRegion()
          } else {
            TokenStore.defaultRegion()
          }

          val tokenInfo = withContext(Dispatchers.IO) { TokenStore.fetchSystemToken() }
          if (tokenInfo == null) {
            messageState.value = "系统账号凭证获取失败，请尝试密码登录"
            loadingState.value = false
            // Loading is cleared before the login screen opens, so the progress state does not
            // stay on after the redirect.
            ChatUiSupport.launchLogin(context, activityRef, navigationState)
            return
          }

          // An empty account name is turned into null so that label is used in its place.
          val name = account.session.accountState.value.name.ifEmpty { null } ?: label
          // The follow-up is launched, not awaited, so an exception thrown inside
          // XiaomiTokenLoginCoroutine escapes this try block and is not logged here.
          scope.launch {
            XiaomiTokenLoginCoroutine(
              tokenInfo, region, name, label, onSuccess, onFailure, serviceId,
              userState, regionState, errorState, tokenState, messageState, loadingState
            ).run()
          }
        } catch (e: Exception) {
          Log.e("IxneTraAuth", "System auth error", e)
          // A null exception message is formatted as an empty string.
          messageState.value = errorFormat.format(e.message ?: "")
          loadingState.value = false
        }
      }
      else -> {
        val store = TokenStore.preferences()
        val savedRegion = withContext(Dispatchers.IO) { store.readRegion() }
        val region = if (savedRegion != null) {
          // Unlike mode 0, this branch falls back to the fixed code "cn" and not to
          // TokenStore.defaultRegion.
          RegionParser.parse(savedRegion)?.region?.code ?: "cn"
        } else {
          "cn"
        }

        // displayName is not part of the token; it is passed separately to the follow-up as the
        // name to show.
        val tokenInfo = MiServiceTokenInfo(userId, serviceToken, ssecurity, cUserId, passToken)
        scope.launch {
          XiaomiTokenLoginCoroutine(
            tokenInfo, region, displayName, label, onSuccess, onFailure, serviceId,
            userState, regionState, errorState, tokenState, messageState, loadingState
          ).run()
        }
      }
    }
  }
}
