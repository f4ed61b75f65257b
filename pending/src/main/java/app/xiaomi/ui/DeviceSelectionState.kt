package app.xiaomi.ui

/**
 * Equality and hashCode cover did, deviceName and excluded.
 */
data class DeviceSelectionState(
    val did: String,
    val deviceName: String,
    val excluded: m0.c1_2<Boolean>,
)
