/*
 * Logs the client out and returns the spec-load screen to its starting state. The two boolean
 * flags become false, and progress, error, updating and device data become null. The three display
 * slots are then reloaded, and the login callback is told false.
 */
package app.xiaomi.ui

import androidx.compose.runtime.MutableState
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import miot.spec.MIoTClientManager
import app.chat.ChatUiSupport

suspend fun resetSpecLoad(onLogin: (Boolean) -> Unit, isRunning: MutableState<Boolean>, progressState: MutableState<Float?>, errorState: MutableState<String?>, isUpdatingState: MutableState<Boolean?>, devicesState: MutableState<Map<String, MIoTDeviceInfo>?>, filterState: MutableState<Boolean>, resultState: MutableState<Boolean>, display1: MutableState<Any?>, display2: MutableState<Any?>, display3: MutableState<Any?>) {
    MIoTClientManager.logout2()
    isRunning.value = false
    progressState.value = null
    errorState.value = null
    isUpdatingState.value = null
    devicesState.value = null
    filterState.value = false
    resultState.value = false

    ChatUiSupport.loadConfigDisplay(display1, display2, display3)
    // Called last, once logout, every field reset and the display reload are done.
    onLogin(false)
}
