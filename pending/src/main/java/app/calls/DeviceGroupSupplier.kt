package app.calls

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo

internal class DeviceGroupSupplier(
    private val source: m0.j2_2<*>,
    private val index: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Any index above 2 builds a map from home id to home name. Devices with an empty or null
        // home id are dropped. Each home takes the name of its first device.
        return when (index) {
            0 -> {
                val a = (source.value as d1.c_2).a
                d1.c_2(a)
            }

            1 -> {
                val unspecified = SelectionAnimationDefaults.unspecifiedVector
                val a = (source.value as d1.c_2).a
                d1.c_2(a)
            }

            2 -> {
                (source.value as List<*>).filter {
                    // Any element that is not an e4.k_2 throws ClassCastException here.
                    it as e4.k_2
                    it.l.k == "composable"
                }
            }

            else -> {
                // Home id -> home name, taken from devices that belong to a named home
                (source.value as Map<*, *>).values
                    .filter { !(it as MIoTDeviceInfo).homeName.isNullOrEmpty() }
                    .groupBy { (it as MIoTDeviceInfo).homeId.orEmpty() }
                    .mapValues { (_, devices) ->
                        (devices.first() as MIoTDeviceInfo).homeName.orEmpty()
                    }
                    .filter { (homeId, _) -> homeId.isNotEmpty() }
            }
        }
    }
}
