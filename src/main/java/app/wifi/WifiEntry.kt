/*
 * Holds one Wi-Fi network's SSID, signal level, frequency and count of same-named hotspots.
 */
package app.wifi

data class WifiEntry(
    val ssid: String,
    val level: Int,
    val frequency: Int,        // MHz: 2412, 5180, etc.
    val sameNameCount: Int,    // 同名热点数量
) {
    override fun toString(): String =
        "Rep(ssid=$ssid, level=$level, frequency=$frequency, sameNameCount=$sameNameCount)"
}
