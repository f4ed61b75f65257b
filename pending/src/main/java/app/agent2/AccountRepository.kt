package app.agent2

import android.accounts.Account
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import app.account.AccountState
import app.compat.ContextUtils
import app.core.CallbackDispatcher
import app.receiver.DeviceFoundReceiver
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 账号管理仓库
 *
 * 负责：
 * - 账号登录状态管理
 */
class AccountRepository(private val context: Context) {

    /**
     * Work launched here runs on the IO dispatcher, and the SupervisorJob keeps one failed child
     * from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val accountState = MutableStateFlow(AccountState())
    val accountStateFlow: StateFlow<AccountState> = accountState.asStateFlow()

    // 监听账号变化
    private val accountChangeReceiver = DeviceFoundReceiver(5, this)

    init {
        // 监听账号登录/登出广播
        val filter = IntentFilter().apply {
            // Both the vendor-specific and the platform account-change broadcasts are handled by
            // the same receiver.
            addAction("com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
            addAction("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
        }
        // Registration happens during construction, so account changes are observed as soon as the
        // repository exists.
        ContextUtils.registerReceiver(context, accountChangeReceiver, filter)
    }

    /**
     * 验证 ServiceTokenResult 中的账号信息
     */
    private fun validateServiceToken(result: ServiceTokenResult): ServiceTokenResult? {
        val userId = result.userId
        val serviceToken = result.serviceToken

        return if (userId.isNullOrEmpty() || serviceToken.isNullOrEmpty()) {
            Log.e("AccountRepository", "Invalid ServiceTokenResult: userId or serviceToken is null/empty")
            null
        } else {
            result
        }
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        try {
            val manager = XiaomiAccountManager.get(context)
            manager.getUserInfo(CallbackDispatcher(9, this), null)
        } catch (e: Exception) {
            // A failed request resets the state to the default AccountState, so a previously
            // loaded user is not left showing.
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
        // Missing user data becomes an empty string, so the state never holds a null nickname or
        // avatar.
        val avatarUrl = manager.getUserData(account, "acc_avatar_url") ?: ""

        // Every call marks the account as logged in and uses the Account name as the userId.
        accountState.value = AccountState(
            userId = account.name,
            nickname = nickname,
            isLoggedIn = true,
            avatarUrl = avatarUrl
        )

        Log.i("AccountRepository", "Account state updated: userId=${account.name}, nickname=$nickname")
    }

}
