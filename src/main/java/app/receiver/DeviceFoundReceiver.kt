/*
 * Handles each discovery broadcast in order: it takes the device out of the intent with the getter
 * that suits the API level, reads its signal strength, and records it in the shared map under its
 * address. Only the first sighting of an address is kept.
 */
package app.receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.bluetooth.BluetoothHelper
import app.bluetooth.ScannedDevice
import java.util.concurrent.ConcurrentHashMap

/**
 * Collects classic Bluetooth discovery results (ACTION_FOUND) into [found], first result per
 * address, as ScanResultCollector does for BLE. [kind] is the caller's receiver kind.
 */
class DeviceFoundReceiver(
    private val kind: Int,
    private val found: ConcurrentHashMap<String, ScannedDevice>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action != BluetoothDevice.ACTION_FOUND) return
        // API 33 and above use the typed getter; older releases use the deprecated untyped one.
        val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        } ?: return
        // A missing RSSI becomes Short.MIN_VALUE, that is -32768.
        val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE).toInt()
        // putIfAbsent drops later sightings, even with a newer RSSI. The concurrent map lets this
        // receiver write while another thread reads.
        found.putIfAbsent(device.address, ScannedDevice(device.name, device.address, rssi, BluetoothHelper.getDeviceTypeName(device)))
    }
}
