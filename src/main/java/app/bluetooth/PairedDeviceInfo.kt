package app.bluetooth

/**
 * Carries a device's optional name, address, type label, connection flag and optional battery
 * level.
 */
data class PairedDeviceInfo(
    val name: String?,
    val address: String,
    val deviceType: String,
    val isConnected: Boolean,
    val batteryLevel: Int?
)
