/*
 * Keeps one account string in a preferences file through SPUtil, so the stored account can be
 * compared with the current one; saveAccount writes it, clearAccount deletes the key, and the
 * checks read it back.
 */
package com.xiaomi.cloudkit.dbsync.helper

import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.dbsync.utils.SPUtil

object AccountHelper {
    private const val SP_KEY_ACCOUNT = "sp_account"
    private var accountSpFileName: String = "sp_file_account"
    private const val TAG = "AccountHelper"

    /**
     * Returns true only when a non-empty account was stored before and differs from
     * currentAccount, so an empty store is not reported as a change.
     */
    fun hasAccountChanged(currentAccount: String?): Boolean {
        val storedAccount = getStoredAccount()
        if (storedAccount != null && storedAccount.isNotEmpty() && storedAccount != currentAccount) {
            return true
        }
        return false
    }

    fun clearAccount() {
        CKLogger.d("DB_SYNC_$TAG", "clearAccount")
        SPUtil.deleteSpKey(
            SP_KEY_ACCOUNT, accountSpFileName
        )
    }

    fun saveAccount(account: String) {
        CKLogger.d("DB_SYNC_$TAG", "saveAccount")
        SPUtil.putSpString(SP_KEY_ACCOUNT, account, accountSpFileName)
    }

    fun getStoredAccount(): String {
        return SPUtil.getSpString(SP_KEY_ACCOUNT, "", accountSpFileName)
    }

    val isAccountLoggedIn: Boolean
        get() {
            // With the empty default passed in getStoredAccount, an absent key counts as not
            // logged in.
            val isLoggedIn = !getStoredAccount().isNullOrEmpty()
            CKLogger.d("DB_SYNC_$TAG", "isAccountLoggedIn: " + isLoggedIn)
            return isLoggedIn
        }
}
