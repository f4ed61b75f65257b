/*
 * Supplies two suspend lambdas for launching at app start. Each one looks up a Hilt entry point
 * from the application context, publishes the result into the MutableState it was given, then acts
 * on it. Any exception is logged and swallowed, so the state is left holding whatever was assigned
 * before the failure.
 */
package app.component

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.lorlarix.osbot.ui.settings.UpdateSettingsViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import app.ota.OtaManager
import app.ui.state.SettingsState
import com.lorlarix.osbot.ui.settings.otaCheckEndpoint

object LaunchChecks {

    /**
     * App启动时检查访问权限
     */
    fun runs(context: Context, accessState: MutableState<SettingsState?>): suspend CoroutineScope.() -> Unit = {
        // 在应用启动时检查访问权限状态
        try {
            val applicationContext = context.applicationContext
            val accessComponent =
                EntryPointAccessors.fromApplication(
                    applicationContext,
                    ServiceCredentials::class.java
                )
            // If the entry point lookup throws, this assignment is skipped and the state keeps its
            // previous value.
            accessState.value = accessComponent.gatewayTransport()

            Log.d("AppNavigation", "Starting access check on app launch")
            // The reset only happens when the lookup produced a non-null object. Both flags go
            // back to false on every run, whatever they held before.
            accessState.value?.let { viewModel ->
                // 重置访问权限状态 (enabled is the granted flag, visible the checked one)
                viewModel.enabled.value = false
                viewModel.visible.value = false
            }
        } catch (e: Exception) {
            Log.e("AppNavigation", "Failed to check access on app launch", e)
        }
    }

    /**
     * 检查OTA更新
     */
    fun run(context: Context, otaManager: MutableState<OtaManager?>): suspend CoroutineScope.() -> Unit = {
        try {
            val applicationContext = context.applicationContext
            val otaComponent =
                EntryPointAccessors.fromApplication(
                    applicationContext,
                    UpdateSettingsViewModel::class.java
                )
            otaManager.value = otaComponent.bannerStore()

            // 预加载OTA更新信息
            Log.d("AppNavigation", "Starting automatic OTA check on app launch")
            // The update check runs only when the manager obtained above is non-null. The false
            // flag is passed through as given.
            otaManager.value?.checkForUpdates(
                otaCheckEndpoint,
                false
            )
        } catch (e: Exception) {
            // Failures from the lookup and from checkForUpdates both end here and are logged, not
            // rethrown to the launching coroutine.
            Log.e("AppNavigation", "Failed to check OTA updates on app launch", e)
        }
    }
}
