package app.xiaomi.ui

import app.listener.isStateTrue
import app.ui.common.AppUtils
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo

/**
 * Actions on the device filter state and the device map, chosen by kind.
 */
internal class DeviceFilterAction(
    private val filterState: androidx.compose.runtime.MutableState<Any?>,
    private val devicesState: androidx.compose.runtime.MutableState<Any?>,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Kinds 0 and 1 run the same marking step. Every branch except the last returns Unit.
            0, 1 -> {
                AppUtils.markSelected(filterState, devicesState)
                Unit
            }
            // Clear the second state when the first one is not set
            2 -> {
                if (!isStateTrue(filterState)) devicesState.value = null
                Unit
            }
            // Reset both states to the empty value
            3 -> {
                filterState.value = SetConstants
                devicesState.value = SetConstants
                Unit
            }
            // Devices allowed by the filter config, or all devices without one
            else -> {
                // With no filter config, the device map is returned unchanged. Otherwise the value
                // is cast to a map, so a value of another type throws ClassCastException.
                val config = filterState.value as DeviceFilterConfig? ?: return devicesState.value
                (devicesState.value as Map<Any?, MIoTDeviceInfo>).filterValues {
                    // Each device is checked by its did, homeId and roomId.
                    config.isDeviceAllowed(it.did, it.homeId, it.roomId)
                }
            }
        }
    }
}
