/*
 * Runs a background refresh of device spec descriptions. invoke sets the flags and launches load
 * in the given scope. load fetches the device list and applies the saved filter. It then refreshes
 * specs for each distinct non-empty URN while reporting progress, and collects one description per
 * URN into resultState. Each early return and caught exception clears isUpdating and leaves a
 * message in errorState.
 */
package app.xiaomi.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miot.spec.MIoTClientManager

internal class StartSpecLoadLambda(
    private val scope: CoroutineScope,
    private val isRunning: MutableState<Boolean>,
    private val isUpdating: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val statusState: MutableState<String?>,
    private val progressState: MutableState<Float?>,
    private val devicesState: MutableState<Map<String, MIoTDeviceInfo>?>,
    private val filterState: MutableState<DeviceFilterConfig?>,
    private val resultState: MutableState<Map<String, String>?>
) : () -> Unit {
    override fun invoke() {
        isRunning.value = false
        isUpdating.value = true
        errorState.value = null
        // Work runs in the caller's scope, and invoke returns at once.
        scope.launch { load() }
    }

    private suspend fun load() {
        try {
            statusState.value = "获取设备列表..."
            progressState.value = 0f
            val client = MIoTClientManager.getClient()
            // A failure here gets its own message and stops before devicesState or the filter are
            // touched.
            val devicesMap = try {
                client.loadDevices(null, MIoTClientManager.getTokenStorage().shareHomeEnabled())
            } catch (e: Exception) {
                errorState.value = "获取设备列表失败: ${e.message}"
                isUpdating.value = false
                return
            }

            devicesState.value = devicesMap
            // Stored in filterState as well, so the screen sees the filter that was applied.
            filterState.value = MIoTClientManager.getDeviceFilterConfig()
            val filter = filterState.value
            // A null filter means every device passes.
            val filteredDevices = if (filter != null) {
                devicesMap.filterValues { dev ->
                    filter.isDeviceAllowed(dev.did, dev.homeId, dev.roomId)
                }
            } else {
                devicesMap
            }

            // Keeps only distinct, non-empty URNs. For example, three devices sharing one URN plus
            // one with an empty URN give a set of one.
            val urns = filteredDevices.values.map { it.urn }.filter { it.isNotEmpty() }.toSet()
            if (urns.isEmpty()) {
                errorState.value = "未找到任何设备，已取消更新。"
                isUpdating.value = false
                return
            }

            val spec = MIoTClientManager.getSpecParser()
            spec.refreshAll(urns) { current, total, status ->
                progressState.value = current.toFloat() / total
                statusState.value = status
            }

            val descMap = mutableMapOf<String, String>()
            for (urn in urns) {
                try {
                    val device: MIoTSpecDevice? = withContext(Dispatchers.IO) { spec.getSpecDevice(urn) }
                    if (device != null) {
                        // Prefers the translated description and falls back to the original when
                        // it is empty.
                        descMap[urn] = device.descriptionTrans.ifEmpty { device.description }
                    }
                } catch (e: Exception) {
                    // A device whose spec cannot be loaded is skipped.
                }
            }

            // Only URNs whose spec loaded are included, so this map can have fewer entries than
            // urns.
            resultState.value = descMap
            progressState.value = 1f
            statusState.value = "完成！"
            // Keeps the completed status visible for 800 ms before isUpdating clears.
            delay(800)
            isUpdating.value = false

        } catch (e: Exception) {
            errorState.value = "更新失败: ${e.message}"
            isUpdating.value = false
            Log.e("SpecConfigScreen", "Update error", e)
        }
    }
}
