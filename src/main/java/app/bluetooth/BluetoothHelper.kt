/*
 * Gathers paired-device details, runs timed Bluetooth scans, and bonds, connects and disconnects
 * devices by address, returning a success flag with a status message. connectDevice and
 * disconnectDevice drive the flow: they resolve the adapter and device, then call bondDevice, the
 * hidden device methods reached by reflection, and connectProfile or disconnectProfile for each
 * entry of PROFILE_TYPES. Success is never taken from a single call; it is judged by polling
 * isAnyProfileConnected, which runs probeProfile for each profile. Each profile proxy is opened
 * and closed within one call, so the object holds no state between calls except the fixed profile
 * list.
 */
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import app.receiver.DeviceFoundReceiver
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Bluetooth device operations: listing, scanning, connecting and disconnecting devices.
 */
object BluetoothHelper {

    // Profiles tried in this order: A2DP, HEADSET
    val PROFILE_TYPES = listOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)

    /**
     * Returns null when the system service is not a BluetoothManager or the device has no adapter;
     * every caller treats null as "Bluetooth unavailable".
     */
    fun getBluetoothAdapter(context: Context): BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * Blocks the calling thread for up to 2 seconds per profile while proxies report, so this
     * should not run on the main thread; the connection flag is the union of the profile results
     * and the reflective isConnected check.
     */
    fun listDevices(context: Context): List<PairedDeviceInfo> {
        val adapter = getBluetoothAdapter(context) ?: return emptyList()

        // Collect addresses connected on each profile via ServiceListener.
        val profileConnectedAddresses = mutableSetOf<String>()

        for (profile in PROFILE_TYPES) {
            try {
                // Each latch wait is capped at 2 seconds, so with two profiles the wait is at most
                // about 4 seconds even if a latch is never released; a failure on one profile is
                // logged and the next profile is still tried.
                val latch = CountDownLatch(1)
                val listener = ProfileServiceListener(adapter, latch, profileConnectedAddresses, 1)
                adapter.getProfileProxy(context, listener, profile)
                latch.await(2, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Log.w("BluetoothHelper", "getProfileConnectedAddresses profile=$profile error: ${e.message}")
            }
        }

        val bondedDevices = adapter.bondedDevices

        // One entry is made for each bonded device; a device counts as connected if either source
        // reports it.
        return bondedDevices.map { device ->
            PairedDeviceInfo(
                name = device.name,
                address = device.address,
                deviceType = getDeviceTypeName(device),
                isConnected = profileConnectedAddresses.contains(device.address) || isDeviceConnected(device),
                batteryLevel = try {
                    // Battery level via hidden getBatteryLevel() (reflection)
                    val getBatteryLevel = device.javaClass.getMethod("getBatteryLevel")
                    // A non-Int return value or a missing method throws and gives null; a level
                    // outside 0..100, such as -1, also becomes null.
                    val level = getBatteryLevel.invoke(device) as Int
                    if (level in 0..100) level else null
                } catch (_: Exception) { null }
            )
        }
    }

    /**
     * Devices reporting LE-only type return "BLE" whatever their class; classic and dual-mode
     * devices are named by their major class, and a null class falls through to the else label.
     */
    fun getDeviceTypeName(device: BluetoothDevice): String {
        return if (device.type == BluetoothDevice.DEVICE_TYPE_LE) {
            "BLE"
        } else {
            when (device.bluetoothClass?.majorDeviceClass) {
                BluetoothClass.Device.Major.PHONE -> "手机"
                BluetoothClass.Device.Major.AUDIO_VIDEO -> "音频"
                BluetoothClass.Device.Major.COMPUTER -> "电脑"
                BluetoothClass.Device.Major.WEARABLE -> "穿戴设备"
                BluetoothClass.Device.Major.PERIPHERAL -> "外设"
                BluetoothClass.Device.Major.IMAGING -> "图像设备"
                BluetoothClass.Device.Major.HEALTH -> "健康设备"
                BluetoothClass.Device.Major.TOY -> "玩具"
                BluetoothClass.Device.Major.NETWORKING -> "网络设备"
                BluetoothClass.Device.Major.MISC -> "其他"
                else -> "未知"
            }
        }
    }

    /**
     * The hidden method is looked up at run time; a missing method, a denied call or a non-Boolean
     * result all give false, so false can mean either "not connected" or "unknown".
     */
    fun isDeviceConnected(device: BluetoothDevice): Boolean {
        return try {
            val isConnectedMethod = device.javaClass.getMethod("isConnected")
            isConnectedMethod.invoke(device) as Boolean
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Suspends until the bond reaches a final state or 30 seconds pass; a device that is already
     * bonded returns true without any broadcast.
     */
    suspend fun bondDevice(context: Context, device: BluetoothDevice): Boolean {
        if (device.bondState == BluetoothDevice.BOND_BONDED) return true
        android.util.Log.d("BluetoothHelper", "Bonding with ${device.address}...")
        return try {
            withTimeout(30000) {
                suspendCancellableCoroutine<Boolean> { cont ->
                    val receiver = object : BroadcastReceiver() {
                        // Bond broadcasts cover every device, so the address must match; the
                        // BONDING state is ignored, and only BONDED (true) or NONE (false) ends
                        // the wait.
                        override fun onReceive(ctx: Context, intent: Intent) {
                            val bondedDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                            }
                            if (bondedDevice?.address == device.address) {
                                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                                    BluetoothDevice.BOND_NONE)
                                if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {
                                    // Unregistering before resuming keeps later broadcasts from
                                    // resuming the continuation a second time.
                                    ctx.unregisterReceiver(this)
                                    cont.resumeWith(Result.success(state == BluetoothDevice.BOND_BONDED))
                                }
                            }
                        }
                    }
                    // The receiver is registered before createBond so a quick state change cannot
                    // be missed.
                    context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                    // A bond already in progress also makes createBond return false; its final
                    // broadcast is awaited.
                    if (!device.createBond() && device.bondState != BluetoothDevice.BOND_BONDING) {
                        // With no bond in progress, the current bond state is the answer; it can
                        // already be BONDED if bonding finished in the meantime.
                        context.unregisterReceiver(receiver)
                        cont.resumeWith(Result.success(device.bondState == BluetoothDevice.BOND_BONDED))
                        return@suspendCancellableCoroutine
                    }
                    // When the 30-second timeout cancels the coroutine, the receiver is removed
                    // here; the timeout exception is then caught below and turned into false.
                    cont.invokeOnCancellation { context.unregisterReceiver(receiver) }
                }
            }
        } catch (e: Exception) {
            android.util.Log.w("BluetoothHelper", "Bonding timed out or failed", e)
            false
        }
    }

    /**
     * Reports only STATE_CONNECTED as connected; connecting or disconnecting states count as
     * false, and if the listener is never called the 3-second timeout ends the wait with false.
     */
    suspend fun probeProfile(context: Context, adapter: BluetoothAdapter,
                             device: BluetoothDevice, profile: Int): Boolean {
        return try {
            withTimeout(3000) {
                suspendCancellableCoroutine<Boolean> { cont ->
                    adapter.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
                        @SuppressLint("MissingPermission")
                        override fun onServiceConnected(p: Int, proxy: BluetoothProfile) {
                            try {
                                val state = proxy.getConnectionState(device)
                                // The proxy is closed on both the success and the error path, so
                                // each probe holds it only for one state read.
                                adapter.closeProfileProxy(profile, proxy)
                                cont.resumeWith(Result.success(
                                    state == BluetoothProfile.STATE_CONNECTED
                                ))
                            } catch (_: Exception) {
                                adapter.closeProfileProxy(profile, proxy)
                                cont.resumeWith(Result.success(false))
                            }
                        }
                        override fun onServiceDisconnected(p0: Int) {
                            cont.resumeWith(Result.success(false))
                        }
                    }, profile)
                }
            }
        } catch (_: Exception) { false }
    }

    /**
     * Order is: adapter and power checks, an early exit if already connected, bonding if needed,
     * the hidden connect(), then per-profile connects, each stage judged by polling rather than by
     * its own return value.
     */
    suspend fun connectDevice(context: Context, address: String): Pair<Boolean, String> {
        val adapter = getBluetoothAdapter(context)
            ?: return Pair(false, "蓝牙适配器不可用")

        if (!adapter.isEnabled) {
            return Pair(false, "蓝牙未开启")
        }

        // A malformed address makes getRemoteDevice throw, which is reported as an invalid-address
        // message instead of propagating.
        val device = try {
            adapter.getRemoteDevice(address)
        } catch (_: Exception) {
            return Pair(false, "无效的MAC地址: $address")
        }
        val deviceName = device.name ?: address

        // Check if already connected via any profile
        if (isAnyProfileConnected(context, device)) {
            return Pair(true, "设备 $deviceName 已处于连接状态")
        }

        // If not bonded, bond first
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            val bonded = bondDevice(context, device)
            if (!bonded) return Pair(false, "设备 $deviceName 配对失败")
            android.util.Log.d("BluetoothHelper", "Bonded with $deviceName, waiting for profile auto-connect...")

            // A newly bonded device often connects its profiles on its own, so this waits roughly
            // 10 seconds of sleep before trying explicit connects.
            if (waitForProfileConnection(context, device)) return Pair(true, "已连接到 $deviceName")
        }

        // Try to connect via hidden BluetoothDevice.connect()
        val connectMethodResult = try {
            // Failures inside the invoked method arrive wrapped, so the log prefers the cause's
            // message.
            device.javaClass.getMethod("connect").invoke(device) as Boolean
        } catch (e: Exception) {
            android.util.Log.d("BluetoothHelper", "BluetoothDevice.connect() unavailable: ${e.cause?.message ?: e.message}")
            false
        }
        android.util.Log.d("BluetoothHelper", "BluetoothDevice.connect() result=$connectMethodResult for $deviceName")
        // The wait runs only when connect() returned true; otherwise the profile fallback starts
        // at once.
        if (connectMethodResult && waitForProfileConnection(context, device)) {
            return Pair(true, "已连接到 $deviceName")
        }

        // Fallback: try ServiceListener profiles directly (A2DP, HEADSET)
        for (profile in PROFILE_TYPES) {
            android.util.Log.d("BluetoothHelper", "Fallback: trying profile $profile for $deviceName")
            // The per-profile result is not checked; the poll that follows decides success.
            connectProfile(context, adapter, device, profile)
        }

        // Check if any profile connected
        return if (waitForProfileConnection(context, device)) {
            Pair(true, "已连接到 $deviceName")
        } else if (device.bondState == BluetoothDevice.BOND_BONDED) {
            Pair(true, "已与 $deviceName 配对，但未建立连接（手机等设备配对后即可互传文件）")
        } else {
            Pair(false, "连接 $deviceName 失败，设备可能不在范围内或不支持此连接方式")
        }
    }

    /**
     * The precheck uses the reflective isConnected, so if that method fails the device is reported
     * as not connected and the call returns success without trying anything.
     */
    suspend fun disconnectDevice(context: Context, address: String): Pair<Boolean, String> {
        val adapter = getBluetoothAdapter(context)
            ?: return Pair(false, "蓝牙适配器不可用")

        val device = try {
            adapter.getRemoteDevice(address)
        } catch (_: Exception) {
            return Pair(false, "无效的MAC地址: $address")
        }
        val deviceName = device.name ?: address

        if (!isDeviceConnected(device)) {
            return Pair(true, "设备 $deviceName 当前未连接")
        }

        // Try hidden BluetoothDevice.disconnect()
        val disconnectMethodResult = try {
            // The result is only kept in this value; the profile disconnects below run in every
            // case.
            device.javaClass.getMethod("disconnect").invoke(device) as Boolean
        } catch (e: Exception) {
            // Method unavailable — ignore, fall back to profile proxy
            android.util.Log.d("BluetoothHelper", "BluetoothDevice.disconnect() unavailable: ${e.cause?.message ?: e.message}")
            false
        }

        // Disconnect from all profiles via ServiceListener
        for (profile in PROFILE_TYPES) {
            // Profiles are disconnected one after another, each waiting up to 10 seconds for its
            // proxy.
            disconnectProfile(context, adapter, device, profile)
        }

        // Wait for Android to process
        repeat(20) {
            delay(500)
            if (!isAnyProfileConnected(context, device)) {
                return Pair(true, "已断开与 $deviceName 的连接")
            }
        }

        // Final check after all rounds; it repeats the probe of the last round.
        return if (!isAnyProfileConnected(context, device)) {
            Pair(true, "已断开与 $deviceName 的连接")
        } else {
            Pair(false, "断开 $deviceName 失败")
        }
    }

    /**
     * true means the hidden disconnect(BluetoothDevice) was invoked without throwing, not that the
     * link dropped; the value returned by that method is ignored.
     */
    @SuppressLint("MissingPermission")
    suspend fun disconnectProfile(context: Context, adapter: BluetoothAdapter,
                                  device: BluetoothDevice, profile: Int): Boolean {
        return try {
            withTimeout(10000) {
                suspendCancellableCoroutine<Boolean> { cont ->
                    val listener = object : BluetoothProfile.ServiceListener {
                        override fun onServiceConnected(p: Int, proxy: BluetoothProfile) {
                            val disconnected = try {
                                val m = proxy.javaClass.getMethod("disconnect",
                                    BluetoothDevice::class.java)
                                m.invoke(proxy, device)
                                true
                            } catch (_: Exception) { false }
                            adapter.closeProfileProxy(profile, proxy)
                            cont.resumeWith(Result.success(disconnected))
                        }
                        override fun onServiceDisconnected(p0: Int) {
                            cont.resumeWith(Result.success(false))
                        }
                    }
                    // If no proxy can be requested, no callback will come, so the continuation is
                    // resumed here instead of waiting for the timeout.
                    val ok = adapter.getProfileProxy(context, listener, profile)
                    if (!ok) {
                        cont.resumeWith(Result.success(false))
                    } else {
                        cont.invokeOnCancellation { adapter.closeProfileProxy(profile, null) }
                    }
                }
            }
        } catch (_: Exception) {
            android.util.Log.d("BluetoothHelper", "Profile $profile disconnect timed out")
            false
        }
    }

    /**
     * Mirrors disconnectProfile with the hidden connect(BluetoothDevice); true only means the call
     * did not throw, and the actual connection is confirmed later by polling.
     */
    @SuppressLint("MissingPermission")
    suspend fun connectProfile(context: Context, adapter: BluetoothAdapter,
                               device: BluetoothDevice, profile: Int): Boolean {
        return try {
            withTimeout(10000) {
                suspendCancellableCoroutine<Boolean> { cont ->
                    val listener = object : BluetoothProfile.ServiceListener {
                        override fun onServiceConnected(p: Int, proxy: BluetoothProfile) {
                            val connected = try {
                                val m = proxy.javaClass.getMethod("connect", BluetoothDevice::class.java)
                                m.invoke(proxy, device)
                                true
                            } catch (_: Exception) { false }
                            adapter.closeProfileProxy(profile, proxy)
                            cont.resumeWith(Result.success(connected))
                        }
                        override fun onServiceDisconnected(p0: Int) {
                            cont.resumeWith(Result.success(false))
                        }
                    }
                    // A false result means the listener will never run, so false is returned at
                    // once; otherwise cancellation by the 10-second timeout closes the proxy.
                    val ok = adapter.getProfileProxy(context, listener, profile)
                    if (!ok) {
                        cont.resumeWith(Result.success(false))
                    } else {
                        cont.invokeOnCancellation { adapter.closeProfileProxy(profile, null) }
                    }
                }
            }
        } catch (_: Exception) {
            android.util.Log.d("BluetoothHelper", "Profile $profile connect timed out")
            false
        }
    }

    /**
     * any() stops at the first connected profile, so A2DP is probed first and HEADSET only when
     * A2DP is not connected; the worst case is two 3-second timeouts.
     */
    suspend fun isAnyProfileConnected(context: Context, device: BluetoothDevice): Boolean {
        val adapter = getBluetoothAdapter(context) ?: return false
        return PROFILE_TYPES.any { profile ->
            probeProfile(context, adapter, device, profile)
        }
    }

    /**
     * Classic discovery and BLE scanning run together and both write into one concurrent map, so
     * results from either source merge under the same key.
     */
    suspend fun scanDevices(context: Context, durationSeconds: Int): List<ScannedDevice> {
        val adapter = getBluetoothAdapter(context) ?: return emptyList()
        if (!adapter.isEnabled) {
            return emptyList()
        }

        val foundDevices = ConcurrentHashMap<String, ScannedDevice>()
        val receiver = DeviceFoundReceiver(1, foundDevices)

        // Also start BLE scanning
        val bleScanner = adapter.bluetoothLeScanner
        val bleCallback = ScanResultCollector(foundDevices)

        // Register receiver and start both classic + BLE discovery
        context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND), Context.RECEIVER_NOT_EXPORTED)
        adapter.startDiscovery()
        if (bleScanner != null) {
            bleScanner.startScan(bleCallback)
        }
        android.util.Log.d("BluetoothHelper", "Scan started (classic + BLE), duration=${durationSeconds}s")

        // The finally block stops both scans and removes the receiver even when the coroutine is
        // cancelled during the delay; the Long multiply avoids Int overflow, e.g. 12 seconds
        // becomes 12000 ms, and 0 ends the scan at once.
        try {
            delay(durationSeconds * 1000L)
        } finally {
            adapter.cancelDiscovery()
            if (bleScanner != null) {
                bleScanner.stopScan(bleCallback)
            }
            try {
                // Unregistering can throw if the receiver is already gone; that is ignored so the
                // results are still returned.
                context.unregisterReceiver(receiver)
            } catch (_: Exception) {}
            android.util.Log.d("BluetoothHelper", "Scan finished, found ${foundDevices.size} devices")
        }

        // Devices without a name sort under a placeholder label instead of failing on null.
        return foundDevices.values.sortedBy { it.name ?: "(未命名)" }
    }

    /**
     * Poll for profile connection up to 10 seconds (20 x 500ms).
     */
    suspend fun waitForProfileConnection(context: Context, device: BluetoothDevice): Boolean {
        // Probe time adds to the sleep time, so the real wait is longer than the sleep alone; a
        // connection found on the third check gives attempts = 2 and logs 1500 ms.
        var attempts = 0
        delay(500)
        while (!isAnyProfileConnected(context, device)) {
            attempts++
            if (attempts >= 20) {
                // The limit is reached after 20 failed checks with 20 sleeps of 500 ms, so the log
                // reports 10000 ms.
                android.util.Log.d("BluetoothHelper", "Device ${device.address} no profile connection after ${attempts * 500}ms")
                return false
            }
            delay(500)
        }
        android.util.Log.d("BluetoothHelper", "Device ${device.address} profile connected after ${(attempts + 1) * 500}ms")
        return true
    }

}
