package app.bluetooth

/**
 * One scan sighting: optional name, address, signal strength and type label.
 */
data class ScannedDevice(
    val name: String?,
    val address: String,
    val rssi: Int,
    val deviceType: String
)
