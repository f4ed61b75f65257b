package app.background

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import app.aidl.AppToolProvider
import app.aidl.AppToolProxy
import kotlinx.coroutines.CompletableDeferred

/**
 * Manages the binding to an app tool provider service.
 *
 * @param context   Android context for unbindService.
 * @param tag       Name shown in this connection's log messages.
 */
class AppToolConnection(
    val context: Context,
    val tag: String,
    intentAction: String,
) : ServiceConnection {

    var service: AppToolProvider? = null
    /**
     * Completes on the first connection; replaced on disconnect so later waiters block until the
     * next connection.
     */
    var pendingBinding = CompletableDeferred<AppToolProvider>()

    suspend fun awaitService(): AppToolProvider = pendingBinding.await()

    fun unbind() {
        try {
            context.unbindService(this)
        } catch (exception: Exception) {
            Log.w("AppToolConnection", "[$tag] unbindService failed: ${exception.message}")
        }
        // Cleared even when unbindService threw, for example when the service was never bound.
        service = null
    }

    override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
        Log.i("AppToolConnection", "[$tag] Service connected: $componentName")
        // Must match the provider's interface descriptor, or queryLocalInterface never returns the
        // local object.
        val descriptor = "com.lorlarix.apptoolsdk.aidl.IAppToolProvider"
        // Uses the local implementation when in the same process, otherwise a proxy over the binder.
        val localInterface = binder.queryLocalInterface(descriptor) as? AppToolProvider
            ?: AppToolProxy().also { proxy ->
                proxy.remote = binder
            }
        service = localInterface
        // A repeated connect without a disconnect keeps the first provider in the deferred.
        if (!pendingBinding.isCompleted) {
            pendingBinding.complete(localInterface)
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        Log.w("AppToolConnection", "[$tag] Service disconnected: $componentName")
        service = null
        // Callers already holding the old deferred still see the provider from before the
        // disconnect.
        pendingBinding = CompletableDeferred()
    }

}
