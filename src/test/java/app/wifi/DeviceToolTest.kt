/*
 * Drives DeviceTool through ToolHarness under Robolectric. The calendar tools run against a
 * RowsProvider registered for CalendarContract's authority; the test fills its rows and ids and
 * reads back its inserts. The clipboard tool uses the real clipboard service, and the Bluetooth
 * tools use a shadowed adapter, devices and profile proxies. Bluetooth calls that wait on profile
 * callbacks or broadcasts go through idling. idling runs the tool on a worker thread and keeps
 * pumping the main looper until the call ends.
 */
package app.wifi

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import app.tools3.ToolSuccess
import contacts.RowsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors

/** The calendar tools (DeviceTool 0–2) and the Bluetooth tools (DeviceTool 7–10 over BluetoothHelper). */
@RunWith(RobolectricTestRunner::class)
class DeviceToolTest {
    /**
     * DeviceTool is registered once for each index from 0 to 12, and the tests reach the tools by
     * name.
     */
    private val h = ToolHarness().apply { (0..12).forEach { registry.register(DeviceTool(context, it)) } }

    @Test
    fun createsReadsAndDeletesCalendarEvents() {
        // The provider starts with no calendars rows, so the first create fails with the
        // no-account message.
        val calendar = Robolectric.setupContentProvider(RowsProvider::class.java, CalendarContract.AUTHORITY)
        shadowOf(h.context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val args = """{"title":"牙医","start_time":"2026-12-18 09:30","location":"诊所"}"""
        assertEquals("没有可用的日历账户", (h.run("create_calendar_event", args) as ToolFailure).error)
        // A single calendar with _id 3 lets the create succeed, and 3 becomes the event's
        // calendar_id.
        calendar.rows["calendars"] = arrayOf("_id") to listOf(arrayOf<Any?>(3L))
        // No end time is given, so the event lasts one hour: 09:30 to 10:30, that is dtend =
        // dtstart + 3,600,000 ms.
        assertEquals("已创建日历事件「牙医」2026-12-18 09:30 - 2026-12-18 10:30 (event_id=101)", h.text("create_calendar_event", args))
        val event = calendar.inserts.single().second
        // The expected start is parsed in the default time zone, and dtstart must equal it.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2026-12-18 09:30")!!.time
        assertEquals(listOf(3L, start, start + 3_600_000L, "诊所"), listOf(event.getAsLong("calendar_id"), event.getAsLong("dtstart"), event.getAsLong("dtend"), event.getAsString("eventLocation")))
        // Free text such as 明天 is rejected with the format message.
        assertEquals("start_time 需要 yyyy-MM-dd HH:mm 格式", (h.run("create_calendar_event", """{"title":"x","start_time":"明天"}""") as ToolFailure).error)

        // Supplies one instance row, which read_calendar formats as begin - end, then title @
        // location, then the event_id.
        calendar.rows["instances"] = arrayOf("event_id", "title", "begin", "end", "eventLocation") to listOf(arrayOf<Any?>(101L, "牙医", start, start + 3_600_000L, "诊所"))
        assertEquals("2026-12-18 09:30 - 2026-12-18 10:30 牙医 @ 诊所 (event_id=101)", h.text("read_calendar", """{"days":3}"""))
        // The delete runs only after 101 has been added to the provider's ids.
        calendar.ids += 101L
        assertEquals("已删除日历事件 event_id=101", h.text("delete_calendar_event", """{"event_id":101}"""))
        assertEquals("event_id is required", (h.run("delete_calendar_event", "{}") as ToolFailure).error)
    }

    @Test
    fun readsTheClipboardText() {
        assertEquals("Clipboard is empty.", h.text("read_clipboard", "{}"))
        val clipboard = h.context.getSystemService(android.content.ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("t", "取件码 8391"))
        assertEquals("取件码 8391", h.text("read_clipboard", "{}"))
    }

    /** Runs the tool off the main thread while the main looper delivers profile callbacks and broadcasts. */
    private fun idling(name: String, args: String, onLoop: () -> Unit = {}): Any {
        // The tool blocks its worker thread while it waits for main-looper callbacks, so this
        // thread must keep idling the looper. onLoop runs before each idle, which lets the caller
        // inject a broadcast at the right moment.
        val call = Executors.newSingleThreadExecutor().submit<Any> { h.run(name, args) }
        while (!call.isDone) { onLoop(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return call.get()
    }

    @Test
    fun listsPairedDevicesAndScansForNewOnes() {
        // With no permissions granted and the request answered no, the tool returns
        // PermissionRequiredResult instead of failing.
        assertTrue(h.run("list_bluetooth_devices", "{}", grant = false) is PermissionRequiredResult)
        shadowOf(h.context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (h.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(false)
        assertEquals("蓝牙未开启", (h.run("list_bluetooth_devices", "{}") as ToolFailure).error)
        shadowOf(adapter).setEnabled(true)
        val buds = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01").also { shadowOf(it).setName("Buds") }
        val watch = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02").also { shadowOf(it).setName("Watch") }
        shadowOf(adapter).setBondedDevices(setOf(buds, watch))
        // A single fake proxy serves both A2DP and HEADSET and reports only buds as connected, so
        // Buds lists as 已连接 and Watch as 未连接.
        val a2dp = object : BluetoothProfile {
            override fun getConnectedDevices() = listOf(buds)
            override fun getDevicesMatchingConnectionStates(states: IntArray?) = listOf(buds)
            override fun getConnectionState(device: BluetoothDevice?) =
                if (device == buds) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED
            // Members android-all declares on the interface.
            override fun onServiceConnected(binder: android.os.IBinder?) {}
            override fun onServiceDisconnected() {}
            override fun getAdapter() = adapter
        }
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, a2dp)
        // The lines are sorted because the bonded devices are given as a set.
        val listed = (idling("list_bluetooth_devices", "{}") as ToolSuccess).result.lines().sorted()
        assertEquals(listOf("Buds AA:BB:CC:DD:EE:01 未知 已连接", "Watch AA:BB:CC:DD:EE:02 未知 未连接"), listed)
        // A lower-case address still finds Watch. Disconnecting a device that is not connected
        // yields a plain message, not a failure.
        assertEquals("设备 Watch 当前未连接", h.text("disconnect_bluetooth", """{"address":"aa:bb:cc:dd:ee:02"}"""))
        assertEquals("address is required", (h.run("connect_bluetooth", "{}") as ToolFailure).error)

        val speaker = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03").also { shadowOf(it).setName("Speaker") }
        var sent = false
        val found = idling("scan_bluetooth_devices", """{"duration_seconds":1}""") {
            // The broadcast is sent only after a receiver for ACTION_FOUND is registered, meaning
            // the scan has started. sent keeps it to a single delivery.
            if (!sent && shadowOf(h.context).registeredReceivers.any { it.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND) }) {
                h.context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker).putExtra(BluetoothDevice.EXTRA_RSSI, (-58).toShort()))
                sent = true
            }
        }
        // The RSSI extra, sent as a short, appears in the result as RSSI=-58dBm.
        assertEquals("Speaker AA:BB:CC:DD:EE:03 RSSI=-58dBm 未知", (found as ToolSuccess).result)
    }
}
