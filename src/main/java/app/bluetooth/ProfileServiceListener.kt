/*
 * Serves two kinds of caller through untyped target and state arguments, whose real types depend
 * on mode. In mode 0 it resumes a coroutine with one device's connection status. In the other mode
 * it fills a shared address set and counts down a latch, so a thread awaiting the latch can read
 * the set afterward. Arguments that do not match the mode fail with ClassCastException inside the
 * callback.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.resume

class ProfileServiceListener(
    private val adapter: BluetoothAdapter,
    private val target: Any,
    private val state: Any,
    private val mode: Int
) : BluetoothProfile.ServiceListener {
    // mode 0 = check whether the device in [state] is connected on the profile,
    // any other mode = collect all connected addresses into [state] and count down the latch in [target]

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Boolean>
                val device = state as BluetoothDevice
                // Devices are matched by address, not by object identity, because the proxy
                // returns its own BluetoothDevice instances.
                val connected = proxy.connectedDevices.any { it.address == device.address }
                adapter.closeProfileProxy(profile, proxy)
                if (continuation.isActive) continuation.resume(connected)
            }
            else -> {
                val latch = target as CountDownLatch
                @Suppress("UNCHECKED_CAST")
                val addresses = state as MutableSet<String>
                proxy.connectedDevices.forEach { addresses.add(it.address) }
                adapter.closeProfileProxy(profile, proxy)
                // The countdown comes after the set is filled, so a waiter released by the latch
                // sees this profile's addresses.
                latch.countDown()
            }
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Boolean>
                if (continuation.isActive) continuation.resume(false)
            }
            else -> {
                val latch = target as CountDownLatch
                // The countdown still happens when the service drops, so a waiter is not blocked
                // forever. This profile just adds no addresses.
                latch.countDown()
            }
        }
    }
}
