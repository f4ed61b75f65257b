package app.auth2

import android.util.Log

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTHomeInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the device list: maps devices to their homes and rooms, adds shared
 * devices, fetches device info in batches and groups sub-devices under their
 * parent devices.
 */
internal class DeviceListLoader(
    private val client: MIoTHttpClient,
    private val homes: List<MIoTHomeInfo>?,
    private val refreshUrl: Boolean,
) {

    /**
     * Caller-supplied homes skip the session refresh; refreshUrl only matters when homes is null.
     */
    suspend fun getDevices(): Map<String, MIoTDeviceInfo> {
        // Use pre-fetched homes if provided, otherwise fetch fresh
        val homeList = homes
            ?: client.refreshHomes(refreshUrl).values.toList()

        // Phase 1: Build did → home/room mapping
        val didMap = mutableMapOf<String, Map<String, String?>>()

        for (home in homeList) {
            // Home-level devices (not in any room)
            for (did in home.dids) {
                // Devices attached to the home directly reuse the home id and name as their room,
                // so every entry has all four keys set.
                didMap[did] = mapOf(
                    "homeId" to home.homeId,
                    "homeName" to home.homeName,
                    "roomId" to home.homeId,
                    "roomName" to home.homeName,
                )
            }
            // Room-level devices
            for ((roomId, room) in home.roomList) {
                // Room entries are written after the home entries, so a did listed in both ends up
                // with its room mapping.
                for (did in room.dids) {
                    didMap[did] = mapOf(
                        "homeId" to home.homeId,
                        "homeName" to home.homeName,
                        "roomId" to roomId,
                        "roomName" to room.roomName,
                    )
                }
            }
        }

        // Phase 2: Fetch shared devices
        val sharedResult = withContext(Dispatchers.IO) {
            client.loadSharedDevices()
        }

        // Merge shared devices into phase 1 mapping (those not already assigned to a home)
        // Shared devices are assigned to a special "shared_device" group
        for ((did, hp) in sharedResult) {
            // A shared did keeps any home/room assignment it already has from Phase 1.
            if (did !in didMap) {
                didMap[did] = mapOf(
                    "homeId" to hp.first,
                    "homeName" to hp.second,
                    "roomId" to "shared_device",
                    "roomName" to "共享设备",
                )
            }
        }

        val allDids = didMap.keys.toList().distinct()
        // Returns before batching, so the batch loop never runs with an empty list.
        if (allDids.isEmpty()) return emptyMap()

        // Phase 3: Fetch device info in batches of 150
        val allData = LinkedHashMap<String, MIoTDeviceInfo>()
        val batchSize = 150
        // Runs ceil(size / 150) times; e.g. 301 dids give i = 0..2 with batches of 150, 150 and 1.
        for (i in 0..(allDids.size - 1) / batchSize) {
            val batch = allDids.subList(i * batchSize, minOf((i + 1) * batchSize, allDids.size))

            val response = withContext(Dispatchers.IO) {
                client.fetchDeviceInfo(batch)
            }
            allData.putAll(response)

        }

        // Apply home/room info from Phase 1/2
        for ((did, info) in allData.toList()) {
            didMap[did]?.let { mapping ->
                allData[did] = info.copy(
                    homeId = mapping["homeId"],
                    homeName = mapping["homeName"],
                    roomId = mapping["roomId"],
                    roomName = mapping["roomName"],
                )
            }
        }

        // Log devices that weren't found in the device info response
        val notFoundDids = allDids.filter { it !in allData }
        if (notFoundDids.isNotEmpty()) {
            Log.w("MIoTHttpClient", "Devices not found in API response: $notFoundDids")
        }

        // Group sub-devices under their parent main devices
        val subDeviceRegex = Regex("""\.s\d+$""")
        // Collected before any removal, so removing entries below does not disturb this list.
        val subDids = allData.keys.filter { subDeviceRegex.containsMatchIn(it) }
        for (subDid in subDids) {
            val match = subDeviceRegex.find(subDid) ?: continue
            // Strips the ".s<digits>" suffix; e.g. "abc.s2" gives parent "abc" and sub key "s2".
            val parentDid = subDid.replace(match.value, "")
            // A sub-device whose parent was not loaded stays a top-level entry.
            val parentInfo = allData[parentDid] ?: continue
            val subInfo = allData.remove(subDid)
            if (subInfo != null) {
                val sibId = match.value.removePrefix(".")
                (parentInfo.subDevices as MutableMap<String, MIoTDeviceInfo>)[sibId] = subInfo
                Log.d("MIoTHttpClient", "Grouped sub-device $subDid under parent $parentDid")
            }
        }

        Log.d("MIoTHttpClient", "getDevices: ${allData.size} devices loaded (${subDids.size} sub-devices grouped)")
        return allData
    }
}
