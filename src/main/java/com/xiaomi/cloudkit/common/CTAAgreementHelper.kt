/*
 * Stores one agreement flag in a private shared-preferences file so it survives restarts;
 * isCTAAgreed returns false until setCTAAgreed has written a value.
 */
package com.xiaomi.cloudkit.common

import android.content.Context

object CTAAgreementHelper {

    private const val PREFS_NAME = "ck_cta_agreement_prefs"
    private const val SP_KEY_CTA_AGREEMENT = "ck_sp_cta_agreement"

    fun isCTAAgreed(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sp.getBoolean(SP_KEY_CTA_AGREEMENT, false)
    }

    fun setCTAAgreed(context: Context, agreed: Boolean) {
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() saves to disk in the background, but a read that follows at once already sees
        // the new value.
        sp.edit().putBoolean(SP_KEY_CTA_AGREEMENT, agreed).apply()
    }
}
