/*
 * Wraps getProfileProxy's asynchronous callback in a cancellable coroutine. Each function hands
 * the continuation to a listener that resumes it once the proxy is bound. probeProfile uses
 * ProfileServiceListener in mode 0 with the device as its state. disconnectProfile and
 * connectProfile use ProfileConnectionListener with mode 0 and mode 1.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Probes whether [device] has an active [profileId] connection without changing state.
 */
internal suspend fun probeProfile(context: Context, adapter: BluetoothAdapter, device: BluetoothDevice, profileId: Int): Boolean =
    suspendCancellableCoroutine { continuation ->
        if (!adapter.getProfileProxy(context, ProfileServiceListener(adapter, continuation, device, 0), profileId) && continuation.isActive) {
            // When getProfileProxy returns false no listener callback follows, so the coroutine
            // resumes false at once instead of waiting indefinitely.
            continuation.resume(false)
        }
    }

internal suspend fun disconnectProfile(context: Context, adapter: BluetoothAdapter, device: BluetoothDevice, profileId: Int): Boolean =
    suspendCancellableCoroutine { continuation ->
        if (!adapter.getProfileProxy(context, ProfileConnectionListener(device, profileId, adapter, continuation, 0), profileId) && continuation.isActive) {
            continuation.resume(false)
        }
    }

/**
 * Mode 1 selects the listener's connect branch, because any nonzero mode connects.
 */
internal suspend fun connectProfile(context: Context, adapter: BluetoothAdapter, device: BluetoothDevice, profileId: Int): Boolean =
    suspendCancellableCoroutine { continuation ->
        if (!adapter.getProfileProxy(context, ProfileConnectionListener(device, profileId, adapter, continuation, 1), profileId) && continuation.isActive) {
            continuation.resume(false)
        }
    }
