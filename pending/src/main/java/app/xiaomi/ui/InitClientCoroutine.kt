/*
 * Prepares the client manager and UI states. It stores the application context once and records
 * whether the client is authenticated. It then either hands a DeviceFilterCoroutine to de.i0_2.v
 * with coroutineScope or calls loadConfigDisplay. In every case it finally hands a BackgroundJob
 * to de.i0_2.v with the view model's scope.
 */
package app.xiaomi.ui

import android.content.Context
import android.util.Log
import app.chat.ChatUiSupport
import app.background.BackgroundJob
import app.devicefilter.DeviceFilterCoroutine
import miot.spec.MIoTClientManager
import app.agent2.AppViewModel

suspend fun initClientCoroutine(
    context: Context,
    viewModel: AppViewModel,
    devicesState: m0.v0_2<Boolean>,
    refreshReceiver: m0.v0_2<Boolean>,
    coroutineScope: ie.e_2,
    loadingStartedState: m0.v0_2<Any?>,
    loadingCompletedState: m0.v0_2<Any?>,
    loadingCountState: m0.v0_2<Any?>,
    pinnedDevicesState: m0.v0_2<Any?>,
    deviceFilterState: m0.v0_2<Any?>,
    deviceGroupsState: m0.v0_2<Any?>,
    selectedGroupState: m0.v0_2<Any?>,
    uiRefreshKey: m0.v0_2<Boolean>,
    viewModeState: m0.v0_2<Any?>
) {
    // The client manager keeps the application context once it has been set
    if (MIoTClientManager.appContext == null) {
        MIoTClientManager.appContext = context.applicationContext
        Log.d("MIoTClientManager", "Initialized with application context")
    }
    val v = MIoTClientManager.isAuthenticated()
    // devicesState is written before readFlag receives it, and refreshReceiver is reset to false
    // before either branch runs.
    devicesState.value = v
    refreshReceiver.value = false
    if (ChatUiSupport.readFlag(devicesState)) {
        de.i0_2.v(
            coroutineScope,
            null,
            null,
            DeviceFilterCoroutine(
                loadingStartedState, loadingCompletedState, loadingCountState,
                pinnedDevicesState, deviceFilterState, deviceGroupsState, null, 8
            ),
            3
        )
    } else {
        ChatUiSupport.loadConfigDisplay(selectedGroupState, uiRefreshKey, viewModeState)
    }
    // Runs after whichever branch was taken, so the BackgroundJob is always handed off.
    de.i0_2.v(viewModel.scope, null, null, BackgroundJob(viewModel, null, 10), 3)
}
