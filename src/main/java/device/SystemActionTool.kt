/*
 * Eleven device actions sit behind one ToolDefinition2, and kind, fixed at construction, picks the
 * name, description, parameter schema and handler. The schema is built from the stringParams and
 * intParams lists plus per-kind extras. Each handler validates its arguments through the str and
 * int helpers before touching a system service. Actions that open another screen go through start,
 * which adds FLAG_ACTIVITY_NEW_TASK and turns launch errors into failures. Wi-Fi connect and
 * disconnect are delegated to WifiConnectTask and WifiHelper, and their outcomes are folded into
 * tool results.
 */
package device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.AlarmClock
import android.provider.Settings
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import app.wifi.WifiConnectTask
import app.wifi.WifiHelper
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * System actions that share one implementation. [kind] selects the tool:
 * 0 launch_app, 1 disconnect_wifi, 2 open_settings, 3 set_volume, 4 set_brightness,
 * 5 toggle_flashlight, 6 set_alarm, 7 set_ringer_mode, 8 get_device_info, 9 open_url, 10 connect_wifi.
 */
class SystemActionTool(
    private val context: Context,
    private val kind: Int
) : ToolDefinition2 {

    override val id: String? = null

    /**
     * Any kind outside 1 to 10 falls through to launch_app, the same default as execute's else
     * branch.
     */
    override val name: String = when (kind) {
        1 -> "disconnect_wifi"
        2 -> "open_settings"
        3 -> "set_volume"
        4 -> "set_brightness"
        5 -> "toggle_flashlight"
        6 -> "set_alarm"
        7 -> "set_ringer_mode"
        8 -> "get_device_info"
        9 -> "open_url"
        10 -> "connect_wifi"
        else -> "launch_app"
    }

    override val description: String = when (kind) {
        1 -> "断开当前连接的 WiFi"
        2 -> "打开系统设置页面：wifi、bluetooth、location、display、sound、battery、app（本应用详情）或 settings（设置首页）"
        3 -> "设置音量，stream 为 music、ring、alarm、notification 之一，percent 为 0-100"
        4 -> "设置屏幕亮度（0-100），首次使用需在系统页面授予修改设置权限"
        5 -> "打开或关闭手电筒"
        6 -> "在系统闹钟中新建闹钟（24 小时制）"
        7 -> "设置响铃模式：normal 响铃、vibrate 振动、silent 静音"
        8 -> "查询设备型号、系统版本、存储与内存情况"
        9 -> "用浏览器打开网址（http/https）"
        10 -> "连接指定的 WiFi（ssid，加密网络需 password）；系统不允许应用直接连接时会打开 WiFi 设置页"
        else -> "启动手机上的应用，可传包名（package_name）或应用名称（app_name）"
    }

    override val title: String get() = description

    /**
     * Only connect_wifi declares a permission. set_brightness instead checks its write-settings
     * grant at run time.
     */
    override val tags: List<String> = if (kind == 10) listOf(android.Manifest.permission.ACCESS_FINE_LOCATION) else emptyList()

    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT

    override val isAvailable: Boolean = true

    /**
     * These are name and description pairs for the string properties. Kinds 1, 4, 5 and 8 take no
     * string parameters.
     */
    private val stringParams: List<Pair<String, String>> = when (kind) {
        0 -> listOf("package_name" to "应用包名，如 com.tencent.mm", "app_name" to "应用名称，如 微信")
        2 -> listOf("page" to "wifi / bluetooth / location / display / sound / battery / app / settings")
        3 -> listOf("stream" to "music / ring / alarm / notification，默认 music")
        6 -> listOf("message" to "闹钟标签（可选）")
        7 -> listOf("mode" to "normal / vibrate / silent")
        9 -> listOf("url" to "网址")
        10 -> listOf("ssid" to "WiFi 名称", "password" to "密码（开放网络可不填）")
        else -> emptyList()
    }

    private val intParams: List<Pair<String, String>> = when (kind) {
        3, 4 -> listOf("percent" to "0-100")
        6 -> listOf("hour" to "0-23", "minutes" to "0-59")
        else -> emptyList()
    }

    /**
     * The on flag for kind 5 is the only boolean and is added outside the two lists. The required
     * list names only fields whose absence a handler rejects, so launch_app's either-or pair and
     * the stream, message and password fields stay optional.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            stringParams.forEach { (n, d) -> putJsonObject(n) { put("type", "string"); put("description", d) } }
            intParams.forEach { (n, d) -> putJsonObject(n) { put("type", "integer"); put("description", d) } }
            if (kind == 5) putJsonObject("on") { put("type", "boolean"); put("description", "true 打开，false 关闭") }
        }
        putJsonArray("required") {
            when (kind) {
                2 -> add(JsonPrimitive("page"))
                3, 4 -> add(JsonPrimitive("percent"))
                5 -> add(JsonPrimitive("on"))
                6 -> { add(JsonPrimitive("hour")); add(JsonPrimitive("minutes")) }
                7 -> add(JsonPrimitive("mode"))
                9 -> add(JsonPrimitive("url"))
                10 -> add(JsonPrimitive("ssid"))
            }
        }
    }

    /**
     * Handlers use this.context, the Android Context; the bare name context here is the
     * ExecutionContext parameter, which no branch uses. A disconnect failure without a message
     * falls back to a generic text, and exceptions other than SecurityException propagate.
     */
    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult = try {
        when (kind) {
            1 -> WifiHelper.disconnect2(this.context).fold({ ToolSuccess(it) }, { ToolFailure(it.message ?: "断开失败", false) })
            2 -> openSettings(arguments)
            3 -> setVolume(arguments)
            4 -> setBrightness(arguments)
            5 -> flashlight(arguments)
            6 -> setAlarm(arguments)
            7 -> ringerMode(arguments)
            8 -> deviceInfo()
            9 -> openUrl(arguments)
            10 -> connectWifi(arguments)
            else -> launchApp(arguments)
        }
    } catch (e: SecurityException) {
        ToolFailure("没有权限执行该操作: ${e.message}", false)
    }

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

    /**
     * Unlike str, no blank check applies. A number sent as a string, such as "50", still parses,
     * because intOrNull reads the primitive's content.
     */
    private fun JsonObject.int(key: String) = this[key]?.jsonPrimitive?.intOrNull

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
     * Any exception from startActivity, such as ActivityNotFoundException when nothing handles the
     * intent, becomes a failure that includes its message.
     */
    private fun start(intent: Intent, done: String): ToolResult = try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        ToolSuccess(done)
    } catch (e: Exception) {
        ToolFailure("无法打开: ${e.message}", false)
    }

    private fun launchApp(args: JsonObject): ToolResult {
        val pm = context.packageManager
        // package_name wins when both fields are given. Otherwise app_name is matched
        // case-insensitively against launcher labels, and the first match's package is used, so
        // two apps with the same label resolve to whichever one the package manager lists first.
        // An unmatched label returns from launchApp directly, out of the let.
        val pkg = args.str("package_name") ?: args.str("app_name")?.let { label ->
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .firstOrNull { it.loadLabel(pm).toString().equals(label, ignoreCase = true) }
                ?.activityInfo?.packageName ?: return ToolFailure("未找到名为「$label」的应用", false)
        } ?: return ToolFailure("package_name 或 app_name 必须提供一个", false)
        // An installed package with no launcher activity fails here with the same message as a
        // missing one.
        val intent = pm.getLaunchIntentForPackage(pkg) ?: return ToolFailure("应用 $pkg 未安装或没有启动页", false)
        return start(intent, "已启动 $pkg")
    }

    private fun openSettings(args: JsonObject): ToolResult {
        val page = args.str("page") ?: return ToolFailure("page is required", false)
        // The page names are a fixed set, and "app" opens only this app's own details screen.
        val intent = when (page) {
            "wifi" -> Intent(Settings.ACTION_WIFI_SETTINGS)
            "bluetooth" -> Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            "location" -> Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            "display" -> Intent(Settings.ACTION_DISPLAY_SETTINGS)
            "sound" -> Intent(Settings.ACTION_SOUND_SETTINGS)
            "battery" -> Intent(Intent.ACTION_POWER_USAGE_SUMMARY)
            "app" -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            "settings" -> Intent(Settings.ACTION_SETTINGS)
            else -> return ToolFailure("未知的设置页面: $page", false)
        }
        return start(intent, "已打开设置页面：$page")
    }

    private fun setVolume(args: JsonObject): ToolResult {
        // Clamping makes -20 act as 0 and 150 act as 100, and a missing stream defaults to music.
        val percent = args.int("percent")?.coerceIn(0, 100) ?: return ToolFailure("percent is required", false)
        val stream = when (args.str("stream") ?: "music") {
            "music" -> AudioManager.STREAM_MUSIC
            "ring" -> AudioManager.STREAM_RING
            "alarm" -> AudioManager.STREAM_ALARM
            "notification" -> AudioManager.STREAM_NOTIFICATION
            else -> return ToolFailure("未知的音量类型: ${args.str("stream")}", false)
        }
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The percent maps onto the stream's own step scale with rounding. On a stream whose
        // maximum is 15, 50% gives round(7.5) = 8, and 33% gives round(4.95) = 5.
        val index = Math.round(am.getStreamMaxVolume(stream) * percent / 100f)
        // Flags value 0 sets the level without showing the volume panel or playing a sound.
        am.setStreamVolume(stream, index, 0)
        return ToolSuccess("音量已设为 $percent%（${am.getStreamVolume(stream)}/${am.getStreamMaxVolume(stream)}）")
    }

    private fun setBrightness(args: JsonObject): ToolResult {
        val percent = args.int("percent")?.coerceIn(0, 100) ?: return ToolFailure("percent is required", false)
        // Without the write-settings grant, this opens the app's grant screen and fails. The
        // result of that start call is ignored, so the same failure text is returned even if the
        // screen could not open.
        if (!Settings.System.canWrite(context)) {
            start(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.packageName)), "")
            return ToolFailure("需要「修改系统设置」权限，已打开授权页面，授权后请重试", false)
        }
        val cr = context.contentResolver
        // Manual mode is set first so that adaptive brightness does not override the value written
        // next. 0 to 100 maps onto 0 to 255 with rounding, so 50% becomes round(127.5) = 128 and
        // 100% becomes 255.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, Math.round(percent * 255 / 100f))
        return ToolSuccess("屏幕亮度已设为 $percent%")
    }

    private fun flashlight(args: JsonObject): ToolResult {
        val on = args["on"]?.jsonPrimitive?.booleanOrNull ?: return ToolFailure("on is required", false)
        val cm = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // The torch is set on the first camera that reports a flash unit, and the handler fails
        // when no camera does.
        val id = cm.cameraIdList.firstOrNull { cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true }
            ?: return ToolFailure("设备没有闪光灯", false)
        cm.setTorchMode(id, on)
        return ToolSuccess(if (on) "手电筒已打开" else "手电筒已关闭")
    }

    private fun setAlarm(args: JsonObject): ToolResult {
        // Unlike percent, out-of-range values are rejected rather than clamped; hour 24 fails with
        // the range message.
        val hour = args.int("hour")?.takeIf { it in 0..23 } ?: return ToolFailure("hour 需为 0-23", false)
        val minutes = args.int("minutes")?.takeIf { it in 0..59 } ?: return ToolFailure("minutes 需为 0-59", false)
        // EXTRA_SKIP_UI asks the clock app to create the alarm without showing its screen. Success
        // means the intent was delivered, not that an alarm was confirmed.
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
            .putExtra(AlarmClock.EXTRA_HOUR, hour)
            .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
            .putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        args.str("message")?.let { intent.putExtra(AlarmClock.EXTRA_MESSAGE, it) }
        // For hour 7 and minutes 5, the text reads 07:05.
        return start(intent, "已设置 %02d:%02d 的闹钟".format(hour, minutes))
    }

    private fun ringerMode(args: JsonObject): ToolResult {
        // Any other value, including a missing mode, fails before AudioManager is touched.
        // Switching into or out of silent can throw SecurityException where do-not-disturb access
        // is needed, and execute converts that exception.
        val mode = when (args.str("mode")) {
            "normal" -> AudioManager.RINGER_MODE_NORMAL
            "vibrate" -> AudioManager.RINGER_MODE_VIBRATE
            "silent" -> AudioManager.RINGER_MODE_SILENT
            else -> return ToolFailure("mode 必须是 normal、vibrate 或 silent", false)
        }
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = mode
        return ToolSuccess("响铃模式已设为 ${args.str("mode")}")
    }

    private fun deviceInfo(): ToolResult {
        // Storage is measured on the data partition. All four figures divide bytes by 2^30 and
        // print in the default locale's number style, so 64000000000 available bytes shows as 59.6
        // GB.
        val stat = StatFs(Environment.getDataDirectory().path)
        // getMemoryInfo fills the passed object in place, so also keeps that same instance as mem.
        val mem = ActivityManager.MemoryInfo().also { (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it) }
        val gb = 1024.0 * 1024 * 1024
        return ToolSuccess(
            "设备：${Build.MANUFACTURER} ${Build.MODEL}\n" +
                "系统：Android ${Build.VERSION.RELEASE}（API ${Build.VERSION.SDK_INT}）\n" +
                "存储：可用 %.1f GB / 共 %.1f GB\n".format(stat.availableBytes / gb, stat.totalBytes / gb) +
                "内存：可用 %.1f GB / 共 %.1f GB".format(mem.availMem / gb, mem.totalMem / gb)
        )
    }

    private fun openUrl(args: JsonObject): ToolResult {
        val url = args.str("url") ?: return ToolFailure("url is required", false)
        val uri = Uri.parse(url)
        // The scheme comparison is exact and case-sensitive, so an uppercase HTTPS scheme, or a
        // bare host name with no scheme, is rejected.
        if (uri.scheme != "http" && uri.scheme != "https") return ToolFailure("只支持 http/https 网址", false)
        return start(Intent(Intent.ACTION_VIEW, uri), "已打开 $url")
    }

    private suspend fun connectWifi(args: JsonObject): ToolResult {
        val ssid = args.str("ssid") ?: return ToolFailure("ssid is required", false)
        // An empty password stands for an open network. The task's own success text is used when
        // it is non-null; otherwise a default message naming the SSID is used.
        return WifiConnectTask(context, ssid, args.str("password") ?: "", 15000).connect()
            .fold({ ToolSuccess(it ?: "已连接到「$ssid」") }, { ToolFailure(it.message ?: "连接失败", false) })
    }
}
