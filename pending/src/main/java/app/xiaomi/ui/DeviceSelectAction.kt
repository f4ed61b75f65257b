package app.xiaomi.ui

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import common.DeviceLoadTask
import de.i0_2
import ie.e_2
import kotlin.jvm.internal.Lambda

/**
 * Records the chosen device in the states, then launches the follow-up task.
 */
class DeviceSelectAction(
    val urn: String,
    val deviceInfo: MIoTDeviceInfo,
    val scope: e_2,
    val urnState: m0.v0_2<String>,
    val nameState: m0.v0_2<String>,
    val didState: m0.v0_2<String>,
    val selectedState: m0.v0_2<Boolean>,
    val filterState: m0.v0_2<*>,
    val sortState: m0.v0_2<*>,
    val searchState: m0.v0_2<*>,
    val refreshState: m0.v0_2<*>,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * All four states are set before the task is launched; selectedState is set to true here and
     * is also passed to DeviceLoadTask.
     */
    override fun invoke() {
        // urn comes from the constructor argument, while name and did come from deviceInfo.
        val urn = this.urn
        val name = deviceInfo.name
        val did = deviceInfo.did
        urnState.value = urn
        nameState.value = name
        didState.value = did
        selectedState.value = true
        val task = DeviceLoadTask(urn, filterState, sortState, searchState, refreshState, selectedState, null, 10)
        i0_2.v(scope, null, null, task, 3)
    }
}
