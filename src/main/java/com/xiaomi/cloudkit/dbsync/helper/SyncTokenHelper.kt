/*
 * Keeps one sync token per syncExtra value in shared preferences, under "sp_syncToken_" followed
 * by that value. Tokens are stored and returned exactly as given, as Base64 text of JSON. Both
 * reading and writing decode the text into a SyncToken, but only to put it in the log.
 */
package com.xiaomi.cloudkit.dbsync.helper

import android.util.Base64

import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.dbsync.protocol.SyncToken
import com.xiaomi.cloudkit.dbsync.utils.SPUtil

import com.google.gson.Gson

object SyncTokenHelper {

    private const val TAG = "SyncTokenHelper"
    private const val SP_KEY_SYNC_TOKEN = "sp_syncToken_"

    fun clearSyncToken(syncExtra: String) {
        CKLogger.d("DB_SYNC_$TAG", "ckaccountChange clearSyncToken: $syncExtra")
        SPUtil.deleteSpKey(SP_KEY_SYNC_TOKEN + syncExtra)
    }

    fun getSyncToken(syncExtra: String): String {
        val syncTokenJson = SPUtil.getSpString(SP_KEY_SYNC_TOKEN + syncExtra)
        // The decoded object serves only the log line; the stored Base64 string itself is what
        // gets returned.
        val syncToken = Gson().fromJson(String(
                Base64.decode(
                    syncTokenJson,
                    Base64.NO_WRAP
                ), Charsets.UTF_8
            ), SyncToken::class.java)
        CKLogger.d("DB_SYNC_$TAG", "getSyncToken: $syncExtra, syncToken: $syncToken")
        return syncTokenJson
    }

    /**
     * Decoding runs before the write, so text that is not valid Base64 throws and nothing is
     * stored.
     */
    fun setSyncToken(syncExtra: String, syncTokenJson: String) {
        val syncToken =
            Gson().fromJson(String(
                    Base64.decode(
                        syncTokenJson,
                        Base64.NO_WRAP
                    ), Charsets.UTF_8
                ), SyncToken::class.java)
        CKLogger.d(
            "DB_SYNC_$TAG",
            "setSyncToken: $syncExtra, syncToken: $syncToken $syncTokenJson"
        )
        SPUtil.putSpString(SP_KEY_SYNC_TOKEN + syncExtra, syncTokenJson)
    }
}
