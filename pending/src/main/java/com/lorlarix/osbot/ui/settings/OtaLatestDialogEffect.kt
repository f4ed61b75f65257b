package com.lorlarix.osbot.ui.settings

import android.app.Activity
import miuix.appcompat.R
import miuix.appcompat.app.AlertDialog

/**
 * DisposableEffect body that shows the "already latest" OTA dialog and returns
 * a disposable that handles the dialog when the effect leaves.
 */
class OtaLatestDialogEffect(
    val activity: Activity,
    val confirmHandler: o6.h_2,
) : kotlin.jvm.internal.j(1), sd.c_2 {

    override fun invoke(scopeArg: Any?): Any? {
        val themeRes = R.style.AlertDialog_Theme_DayNight
        val builder =
            AlertDialog.Builder(activity, themeRes)
                .setTitle(activity.getString(com.lorlarix.osbot.R.string.ota_already_latest_title))
                .setMessage(activity.getString(com.lorlarix.osbot.R.string.ota_already_latest_message))
                .setHapticFeedbackEnabled(true)
        val dialog = builder
            .setPositiveButton(com.lorlarix.osbot.R.string.action_confirm, SettingsDialogClickListener(0, confirmHandler))
            .create()
        // The dialog is always built but shown only while the activity is not finishing. A
        // DialogDisposable is still returned, so the effect always has one to dispose.
        if (!activity.isFinishing) {
            dialog.show()
        }
        return DialogDisposable(dialog, 0)
    }
}
