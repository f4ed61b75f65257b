/*
 * A scan callback that records each discovered device into a shared map keyed by address. Devices
 * reporting DEVICE_TYPE_LE are labelled "BLE", and other types are labelled by
 * BluetoothHelper.getDeviceTypeName.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import java.util.concurrent.ConcurrentHashMap

class ScanResultCollector(
    private val results: ConcurrentHashMap<String, ScannedDevice>
) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val device = result.device ?: return
        val info = ScannedDevice(
            name = device.name,
            address = device.address,
            rssi = result.rssi,
            deviceType = if (device.type == BluetoothDevice.DEVICE_TYPE_LE) "BLE"
                         else BluetoothHelper.getDeviceTypeName(device)
        )
        // putIfAbsent keeps only the first sighting of an address. Later results with a newer RSSI
        // or name are dropped.
        results.putIfAbsent(device.address, info)
    }
}
