package com.lorlarix.osbot.ota

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import app.ota.OtaInstallCallback

/**
 * Receives the result of [android.content.pm.PackageInstaller.Session.commit].
 *
 * Status handling:
 * - [android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION] (-1):
 *   The system requires user confirmation to install the package.
 *   Extract `EXTRA_INTENT` and launch the system install-confirmation UI.
 * - Any other status is forwarded to [installResultCallback].
 */
class InstallResultReceiver : BroadcastReceiver() {

    /**
     * Shared by every receiver instance; while it is null, non-pending results are only logged.
     */
    companion object {
        /**
         * Callback invoked when an install completes or fails.
         *
         * Signature: (status: Int, message: String?) -> Unit
         */
        var installResultCallback: OtaInstallCallback? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.lorlarix.osbot.ota.INSTALL_RESULT") return

        // A broadcast without a status is treated as STATUS_FAILURE, so the callback still
        // receives a result.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)

        Log.d("InstallResultReceiver", "Install result: status=$status, message=$message")

        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // System requires user confirmation — launch the install dialog
                val userActionIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // With no confirmation intent, nothing is launched and the callback is not
                // invoked.
                if (userActionIntent != null) {
                    // Needed because a receiver's context is not an Activity, and starting an
                    // activity from it without a new task fails.
                    userActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(userActionIntent)
                }
            }
            else -> {
                // Forward success/failure to registered callback
                installResultCallback?.invoke(status, message)
            }
        }
    }
}
