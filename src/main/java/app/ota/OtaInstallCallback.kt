/*
 * Handles the result of a package install as a two-argument function and turns it into OtaManager
 * state. On success it publishes InstallSuccess, waits three seconds in the manager's scope, then
 * checks for updates again. On failure it builds a localized message from the status code and the
 * optional error text. In both cases it clears the static receiver callback afterwards.
 */
package app.ota

import android.util.Log
import app.update2.Failed
import app.update2.InstallSuccess
import com.lorlarix.osbot.ui.settings.otaCheckEndpoint
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ota.InstallResultReceiver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OtaInstallCallback(
    private val manager: OtaManager
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        // p1 must be an Int status code, and p2 a nullable String; other types throw
        // ClassCastException.
        val status = p1 as Int
        val errorMessage = p2 as String?
        val context = manager.context
        val stateFlow = manager.state
        if (status == android.content.pm.PackageInstaller.STATUS_SUCCESS) {
            Log.d("OtaManager", "Install succeeded")
            stateFlow.value = InstallSuccess
            manager.scope.launch {
                // The wait runs in a coroutine, so invoke returns at once; the later check runs
                // against otaCheckEndpoint.
                delay(3000)
                manager.checkForUpdates(otaCheckEndpoint)
            }
        } else {
            val message = errorMessage ?: context.getString(R.string.ota_unknown_error)
            val errorText = context.getString(R.string.ota_install_failed_message, status, message)
            Log.e("OtaManager", errorText)
            stateFlow.value = Failed(errorText, false)
        }
        // Clearing the receiver's callback detaches this instance once a result has been handled.
        InstallResultReceiver.installResultCallback = null
    }
}
