/*
 * Stand-in for Xiaomi's account SDK (XiaomiAccountManager), which reads the Xiaomi account of the
 * phone's system account service; no sign-in service is rebuilt here. It reports a signed-in
 * account only when a setting on this machine names one:
 *   xiaomi.account.name                 the account name (its user id); absent = no account
 *   xiaomi.account.<key>                user data of that account (acc_user_name, acc_avatar_url)
 *   xiaomi.account.serviceToken.<sid>   and xiaomi.account.ssecurity.<sid>: the service token of sid
 *                                       (refreshServiceToken writes a new pair there)
 * Each key is read from the Java system properties first, then from the file
 * <filesDir>/xiaomi_account.properties of the app.
 */
package com.xiaomi.passport.accountmanager

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.os.Handler
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo
import com.xiaomi.passport.servicetoken.ServiceTokenFuture
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import java.io.File
import java.util.Properties

fun interface XiaomiAccountManagerCallback<T> {
    fun run(future: XiaomiAccountManagerFuture<T>)
}

class XiaomiAccountManagerFuture<T>(private val value: () -> T) {
    val result: T get() = value()
}

class XiaomiAccountManager private constructor(private val context: Context) {

    private fun setting(key: String): String? {
        System.getProperty(key)?.let { return it }
        val file = File(context.filesDir, "xiaomi_account.properties")
        if (!file.isFile) return null
        return Properties().apply { file.inputStream().use { load(it) } }.getProperty(key)
    }

    fun getXiaomiAccount(): Account? =
        setting("xiaomi.account.name")?.takeIf { it.isNotEmpty() }?.let { Account(it, ACCOUNT_TYPE) }

    fun getUserData(account: Account, key: String): String? =
        if (account.name == getXiaomiAccount()?.name) setting("xiaomi.account.$key") else null

    fun getUserInfo(callback: XiaomiAccountManagerCallback<XiaomiUserCoreInfo>, handler: Handler?) {
        val future = XiaomiAccountManagerFuture {
            getXiaomiAccount()?.let {
                XiaomiUserCoreInfo(it.name, getUserData(it, "acc_user_name"), it.name, getUserData(it, "acc_avatar_url"))
            } ?: throw IllegalStateException("no xiaomi account")
        }
        post(handler) { callback.run(future) }
    }

    /** Reports whether an account is there for this app to see. */
    fun makeAccountVisible(callback: XiaomiAccountManagerCallback<Boolean>, handler: Handler?) {
        val future = XiaomiAccountManagerFuture { getXiaomiAccount() != null }
        post(handler) { callback.run(future) }
    }

    fun getServiceToken(account: Account, sid: String, options: Bundle?): ServiceTokenFuture {
        val token = setting("xiaomi.account.serviceToken.$sid")
        val result = if (account.name != getXiaomiAccount()?.name || token == null) {
            ServiceTokenResult(sid, null, null, null, null, ServiceTokenResult.ERROR_NO_ACCOUNT_OR_TOKEN)
        } else {
            ServiceTokenResult(sid, token, setting("xiaomi.account.ssecurity.$sid"), account.name, account.name, 0)
        }
        return ServiceTokenFuture(result)
    }

    /**
     * Gives sid a new service token and ssecurity in place of the old one, as the account service
     * does when a token is refused: the old token stops being the one this account holds.
     */
    fun refreshServiceToken(account: Account, sid: String, old: ServiceTokenResult, handler: Handler?): ServiceTokenFuture {
        if (account.name != getXiaomiAccount()?.name) return getServiceToken(account, sid, null)
        val random = java.security.SecureRandom()
        val token = ByteArray(24).also { random.nextBytes(it) }
        val ssecurity = ByteArray(16).also { random.nextBytes(it) }
        setSetting("xiaomi.account.serviceToken.$sid", java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(token))
        setSetting("xiaomi.account.ssecurity.$sid", java.util.Base64.getEncoder().encodeToString(ssecurity))
        return getServiceToken(account, sid, null)
    }

    /** Writes where the key is read from: the system property if one is set, else the file. */
    private fun setSetting(key: String, value: String) {
        if (System.getProperty(key) != null) {
            System.setProperty(key, value)
            return
        }
        val file = File(context.filesDir, "xiaomi_account.properties")
        val props = Properties().apply { if (file.isFile) file.inputStream().use { load(it) } }
        props.setProperty(key, value)
        file.outputStream().use { props.store(it, null) }
    }

    private fun post(handler: Handler?, block: () -> Unit) {
        if (handler == null) block() else handler.post(block)
    }

    companion object {
        const val ACCOUNT_TYPE = "com.xiaomi"
        private var manager: XiaomiAccountManager? = null

        /** The SDK's choice between the system account and its own login has no meaning here. */
        @JvmStatic
        fun setup(context: Context, systemAccount: Boolean) {
            manager = XiaomiAccountManager(context.applicationContext)
        }

        @JvmStatic
        fun get(context: Context): XiaomiAccountManager =
            manager ?: XiaomiAccountManager(context.applicationContext).also { manager = it }
    }
}
