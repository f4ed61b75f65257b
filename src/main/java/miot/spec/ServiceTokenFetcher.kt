/*
 * Looks up the signed-in Xiaomi account, requests its mijia ServiceToken, and packs the token,
 * security, user id and account name into one info object. It returns null when there is no
 * account, no token or any empty field. The wait on the future runs on the caller's thread even
 * though the function is suspend.
 */
package miot.spec

import android.os.Bundle
import android.util.Log
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.xiaomi.passport.servicetoken.ServiceTokenFuture

/** 获取已登录的小米账号 + ServiceToken。未登录或 token 获取失败返回 `null`。 */
suspend fun fetchServiceToken(): MiServiceTokenInfo? {

    val am = XiaomiAccountManager.get(MIoTClientManager.getContext())
    val account = am.getXiaomiAccount() ?: run {
        Log.w("MIoTClientManager", "No xiaomi account found for ServiceToken")
        return null
    }

    // 获取 ServiceToken；阻塞等待 `get()` 结果
    val tokenFuture: ServiceTokenFuture? = am.getServiceToken(account, "mijia", Bundle())
    // A null future and a null result both end with null.
    val token = tokenFuture?.get() ?: return null

    val serviceToken = token.serviceToken
    val ssecurity = token.security
    val userId = token.cUserId

    // 校验关键字段非空
    if (serviceToken.isNullOrEmpty() || ssecurity.isNullOrEmpty() || userId.isNullOrEmpty()) {
        Log.w("MIoTClientManager", "Incomplete ServiceToken: errorCode=${token.errorCode}")
        return null
    }

    val userAccount = account.name
    val serviceTokenInfo = MiServiceTokenInfo(serviceToken, ssecurity, userId, userAccount)
    // Only the first four characters of the account name reach the log.
    Log.i("MIoTClientManager", "getSystemMiServiceToken: success for userId=${userAccount.take(4)}***")
    return serviceTokenInfo
}
