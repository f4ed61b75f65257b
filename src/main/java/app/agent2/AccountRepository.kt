/*
 * Keeps the signed-in account as an observable AccountState and fetches service tokens for it. A
 * broadcast receiver registered at construction reacts to login changes by launching
 * refreshAccount on the IO scope. refreshAccount reads the account's stored name and avatar when
 * an account is visible; otherwise it asks for visibility and falls back to refreshUserInfo. Every
 * path writes only the private MutableStateFlow, so collectors of accountStateFlow see each
 * update, while getServiceToken does not touch that state.
 */
package app.agent2

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import app.account.AccountState
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.xiaomi.passport.accountmanager.XiaomiAccountManagerCallback
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 账号管理仓库
 *
 * 负责：
 * - 账号登录状态管理
 */
class AccountRepository(val context: Context) {

    /**
     * SupervisorJob keeps the scope alive when one launched refresh throws, so later broadcasts
     * can still start new refreshes.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val accountState = MutableStateFlow(AccountState())
    val accountStateFlow: StateFlow<AccountState> = accountState.asStateFlow()

    // 监听账号变化
    val accountChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // onReceive runs on the main thread by default, so the refresh, which calls the
            // account manager, is moved to the IO dispatcher.
            scope.launch { refreshAccount() }
        }
    }

    init {
        // 监听账号登录/登出广播
        val filter = IntentFilter().apply {
            addAction("com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
            addAction("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
        }
        // Registering in init means each instance starts listening as soon as it is built, and
        // both the vendor and the platform change actions lead to the same refresh.
        ContextCompat.registerReceiver(context, accountChangeReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * 验证 ServiceTokenResult 中的账号信息
     */
    private fun validateServiceToken(result: ServiceTokenResult): ServiceTokenResult? {
        val userId = result.userId
        val serviceToken = result.serviceToken

        // Either value missing makes the whole result unusable, so null is returned rather than a
        // partial result; otherwise the same object is passed through.
        return if (userId.isNullOrEmpty() || serviceToken.isNullOrEmpty()) {
            Log.e("AccountRepository", "Invalid ServiceTokenResult: userId or serviceToken is null/empty")
            null
        } else {
            result
        }
    }

    /**
     * 获取 [provider] 的服务 token；没有账号或 token 无效时返回 null
     */
    fun getServiceToken(provider: CloudProvider): ServiceTokenResult? {
        return try {
            val manager = XiaomiAccountManager.get(context)
            // With no signed-in account the method returns null without asking for a token.
            val account = manager.getXiaomiAccount() ?: return null
            // The provider's value is the service id, and get() waits for the future's result. Any
            // exception from the manager or the wait is caught below and also yields null.
            validateServiceToken(manager.getServiceToken(account, provider.value, null).get())
        } catch (e: Exception) {
            Log.e("AccountRepository", "Failed to get service token", e)
            null
        }
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        try {
            val manager = XiaomiAccountManager.get(context)
            manager.getUserInfo({ future ->
                try {
                    val result = future.result
                    // A result counts only if it has a non-empty userId. The nickname falls back
                    // to the user name, then to an empty string.
                    if (result != null && !result.userId.isNullOrEmpty()) {
                        accountState.value = AccountState(
                            userId = result.userId,
                            nickname = result.nickName ?: result.userName ?: "",
                            isLoggedIn = true,
                            avatarUrl = result.avatarAddress ?: ""
                        )
                        Log.i("AccountRepository", "getUserInfo: userId=${result.userId}, nick=${result.nickName}")
                    } else {
                        // A state that is not logged in is replaced by a default AccountState; a
                        // logged-in state is kept unchanged.
                        accountState.update { if (!it.isLoggedIn) AccountState() else it }
                        Log.i("AccountRepository", "getUserInfo returned empty, keeping current state")
                    }
                } catch (e: Exception) {
                    // A failed lookup never clears a logged-in user.
                    accountState.update { if (!it.isLoggedIn) AccountState() else it }
                    Log.w("AccountRepository", "getUserInfo callback error", e)
                }
            }, null)
        } catch (e: Exception) {
            // Unlike the callback paths, a failure to start the request resets to a default,
            // logged-out state even if a user was logged in.
            accountState.value = AccountState()
            Log.w("AccountRepository", "getUserInfo call failed", e)
        }
    }

    /**
     * 更新账号状态
     */
    fun updateAccountState(manager: XiaomiAccountManager, account: Account) {
        // 从 Custom Data 读取昵称和头像
        val nickname = manager.getUserData(account, "acc_user_name") ?: ""
        val avatarUrl = manager.getUserData(account, "acc_avatar_url") ?: ""

        // Each call marks the user logged in, takes userId from the account name, and uses blank
        // strings for missing user data.
        accountState.value = AccountState(
            userId = account.name,
            nickname = nickname,
            isLoggedIn = true,
            avatarUrl = avatarUrl
        )

        Log.i("AccountRepository", "Account state updated: userId=${account.name}, nickname=$nickname")
    }

    /**
     * 刷新账号状态
     */
    fun refreshAccount() {
        try {
            val manager = XiaomiAccountManager.get(context)
            val account = manager.getXiaomiAccount()
            if (account != null) {
                updateAccountState(manager, account)
            } else {
                Log.i("AccountRepository", "No visible account, trying makeAccountVisible + getUserInfo")
                manager.makeAccountVisible(XiaomiAccountManagerCallback { future ->
                    val visible = manager.getXiaomiAccount()
                    // A true result with an account now present reads that account directly. A
                    // false result, a failed future (which runCatching treats as false) or a
                    // still-missing account falls back to the user-info lookup.
                    if (runCatching { future.result }.getOrDefault(false) && visible != null) updateAccountState(manager, visible) else refreshUserInfo()
                }, null)
            }
        } catch (e: Exception) {
            Log.e("AccountRepository", "Failed to refresh account state", e)
            // Any failure in the visible-account path also falls back to the user-info lookup
            // instead of leaving the state untouched.
            refreshUserInfo()
        }
    }
}
