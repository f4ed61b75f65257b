/*
 * Once a profile proxy is bound, calls its connect or disconnect method for the device and resumes
 * the continuation with the Boolean result. Mode 0 disconnects and any other mode connects. Both
 * paths close the proxy before resuming. On any exception the listener logs the cause and resumes
 * false. If the service disconnects before binding, the result is also false.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ProfileConnectionListener(
    private val device: BluetoothDevice,
    private val profileId: Int,
    private val adapter: BluetoothAdapter,
    private val continuation: CancellableContinuation<Boolean>,
    private val mode: Int
) : BluetoothProfile.ServiceListener {
    @Suppress("PrivateApi", "DiscouragedPrivateApi")
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        when (mode) {
            0 -> { // disconnect
                val success = try {
                    // getMethod only finds public methods. If the proxy class has no such method
                    // it throws NoSuchMethodException, which the catch below handles.
                    val m = proxy.javaClass.getMethod("disconnect", BluetoothDevice::class.java)
                    m.invoke(proxy, device) as Boolean
                } catch (e: Exception) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException, so the underlying message is in cause. Direct
                    // reflection errors have no cause and fall back to their own message.
                    val cause = e.cause?.message ?: e.message
                    Log.d("BluetoothHelper", "Profile $profileId disconnect exception: $cause")
                    adapter.closeProfileProxy(profile, proxy)
                    if (continuation.isActive) continuation.resume(false)
                    // Returning here skips the close and resume below, which this branch has
                    // already done.
                    return
                }
                adapter.closeProfileProxy(profile, proxy)
                if (continuation.isActive) continuation.resume(success)
            }
            else -> { // connect
                val success = try {
                    val m = proxy.javaClass.getMethod("connect", BluetoothDevice::class.java)
                    // A null return from invoke fails the Boolean cast inside the try, so it is
                    // also reported as false.
                    m.invoke(proxy, device) as Boolean
                } catch (e: Exception) {
                    val cause = e.cause?.message ?: e.message
                    Log.d("BluetoothHelper", "Profile $profileId connect exception: $cause")
                    adapter.closeProfileProxy(profile, proxy)
                    if (continuation.isActive) continuation.resume(false)
                    return
                }
                adapter.closeProfileProxy(profile, proxy)
                if (continuation.isActive) continuation.resume(success)
            }
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        // No proxy is handed over here, so there is nothing to close. The caller simply gets
        // false.
        if (continuation.isActive) continuation.resume(false)
    }
}
