/*
 * Waits for a bond-state broadcast about one device and turns it into a Boolean result for a
 * suspended coroutine. Broadcasts with another action, or about a device with another address, are
 * ignored. On BOND_BONDED or BOND_NONE the receiver unregisters itself from the context it was
 * built with and resumes with true or false. Any other state leaves it registered and the
 * coroutine still waiting.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class BondStateReceiver(
    private val device: BluetoothDevice,
    private val context: Context,
    private val continuation: CancellableContinuation<Boolean>
) : BroadcastReceiver() {
    override fun onReceive(receiverContext: Context, intent: Intent?) {
        if (intent == null || intent.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return
        // From API 33 the typed getParcelableExtra overload is used; older releases only have the
        // untyped, now deprecated one.
        val eventDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        }
        if (eventDevice == null || eventDevice.address != device.address) return
        // A missing extra defaults to BOND_NONE, so it ends the wait as a failure.
        val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
        when (bondState) {
            BluetoothDevice.BOND_BONDED -> {
                try { context.unregisterReceiver(this@BondStateReceiver) } catch (_: Exception) {}
                // The isActive check skips resuming a continuation that was cancelled or already
                // resumed, since a second resume would throw.
                if (continuation.isActive) continuation.resume(true)
            }
            BluetoothDevice.BOND_NONE -> {
                try { context.unregisterReceiver(this@BondStateReceiver) } catch (_: Exception) {}
                if (continuation.isActive) continuation.resume(false)
            }
        }
    }
}
