/*
 * Derives, from a device map held in a state holder, either a map of room ids to room names or a
 * Boolean about the selection. Variant 0 makes three passes: it filters devices, groups them by
 * room id in first-seen order, then takes each group's first room name and drops the empty key.
 * The result is rebuilt from scratch on every call, and nothing is cached here.
 */
package app.xiaomi.ui

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import kotlin.jvm.internal.Lambda

/**
 * [variant] 0 maps room ids to room names for the devices of the selected homes
 * (all homes when none is selected); any other value tells whether every key is selected.
 */
class RoomGroupingFunction(
    val devices: m0.j2_2<Map<*, *>>,
    val selectedHomeIds: m0.v0_2<Set<*>>,
    val variant: Int,
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        when (variant) {
            0 -> {
                val filtered = ArrayList<Any?>()
                for (device in devices.value.values) {
                    val info = device as MIoTDeviceInfo
                    val roomName = info.roomName
                    // Devices with a null or empty room name are dropped before the home check is
                    // made.
                    if (roomName != null && roomName.length != 0) {
                        // An empty selection keeps every home; otherwise a device whose homeId is
                        // not in the set is skipped.
                        if (!selectedHomeIds.value.isEmpty() && info.homeId !in selectedHomeIds.value) {
                            continue
                        }
                        filtered.add(device)
                    }
                }
                val byRoom = LinkedHashMap<String, MutableList<Any?>>()
                for (device in filtered) {
                    // A null roomId falls into the empty-string group, and the last pass removes
                    // that group.
                    val roomId = (device as MIoTDeviceInfo).roomId ?: ""
                    var group = byRoom[roomId]
                    if (group == null) {
                        group = ArrayList()
                        byRoom[roomId] = group
                    }
                    group.add(device)
                }
                val roomNames = LinkedHashMap<String, String>(fd.a0_2.J(byRoom.size))
                for ((key, group) in byRoom) {
                    // Every group holds at least one device, so first() cannot throw. The name
                    // comes from the first device seen for each id; for example, two r1 devices
                    // named Kitchen then Hall give r1 to Kitchen.
                    roomNames[key] = (group.first() as MIoTDeviceInfo).roomName ?: ""
                }
                val result = LinkedHashMap<String, String>()
                for ((key, name) in roomNames) {
                    if (key.length > 0) {
                        result[key] = name
                    }
                }
                return result
            }
            else -> {
                // Returns true only when the map is non-empty and every key is selected; for
                // example, keys {a, b} with selection {a, b, c} give true, selection {a} gives
                // false, and an empty map gives false.
                return !devices.value.isEmpty() && selectedHomeIds.value.containsAll(devices.value.keys)
            }
        }
    }
}
