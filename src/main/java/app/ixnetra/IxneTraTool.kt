/*
 * Exposes the smart-home operations of the MIoT cloud client as tool definitions, one class whose
 * constructor integer picks the operation. That integer also fixes each tool's name, description
 * and JSON parameter schema, and execute sends the call either to capture (camera frames) or to
 * run (everything else). Both take MIoTClientManager's shared client, and any exception becomes a
 * ToolFailure carrying its message. The spec and iids helpers let property and action tools accept
 * SPEC names like "light.on" in place of numeric ids, filtered by the stored SPEC type-level
 * settings. The companion lists every tool name and builds the home/room text for prompts, and the
 * reload methods load SettingsPrefs credentials on the IO dispatcher before updating the
 * sub-agent.
 */
package app.ixnetra

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import app.auth2.HomeDataFetcher
import app.auth2.MIoTHttpClient
import app.auth2.SceneHistoryFetcher
import app.component.ComponentEntryPoint
import app.continuation.SettingsPrefs
import app.subagent.SubAgentHelper
import app.subagent.SubAgentManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTAreaInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTManualScene
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTActionParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTGetPropertyParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTManualSceneInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSetPropertyParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDeviceLite
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.tools.ixnetra.camera.MissCameraCapture
import dagger.hilt.android.EntryPointAccessors
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import miot.spec.MIoTClientManager

/**
 * The Xiaomi home tools the `xiaomi_home` sub-agent uses, one class, the constructor's [kind]
 * picks the operation (see [name]); each runs against the Mijia cloud through MIoTClientManager's
 * client, so without a signed-in account it answers the client's own error.
 */
class IxneTraTool(private val kind: Int = 0) : ToolDefinition2 {
    companion object {
        /**
         * Kinds 0 through 12 are used; kind 10 has no explicit branch in name, description or run,
         * so it falls to their else branches, the scene history tool.
         */
        const val KINDS = 13

        /** The names of all the tools, for the sub-agent's tool list. */
        val toolNames: List<String> get() = (0 until KINDS).map { IxneTraTool(it).name }

        /**
         * encodeDefaults makes fields left at their default values appear in the encoded output.
         */
        private val json = Json { encodeDefaults = true }

        /**
         * 构建当前用户的家庭/房间信息板块。
         * 若未登录、没有家庭或出错，则返回空字符串。
         */
        @JvmStatic
        suspend fun buildHomeRoomSection(): String {
            // Same text block as the other buildHomeRoomSection; shared homes are included only
            // when the token storage enables them.
            return try {
                if (!MIoTClientManager.isAuthenticated()) return ""
                val miotClient = MIoTClientManager.getClient()
                val freshHomes = miotClient.refreshHomes(MIoTClientManager.getTokenStorage().shareHomeEnabled())
                if (freshHomes.isEmpty()) return ""
                val filterConfig = MIoTClientManager.getDeviceFilterConfig()
                val sb = StringBuilder()
                sb.appendLine("## 用户家庭与房间信息")
                sb.appendLine("以下为当前用户的家庭和房间信息，可直接使用对应 ID 进行操作：")
                for ((homeId, home) in freshHomes) {
                    // 启用了设备过滤时，跳过过滤配置不允许的家庭
                    if (filterConfig != null && !filterConfig.isAreaAllowed(homeId)) continue
                    val homeName = home.homeName.ifEmpty { "我的家" }
                    val shareTag = if (home.shareHome) "（共享）" else ""
                    sb.appendLine("- $homeName$shareTag (home_id: $homeId)")
                    for ((roomId, room) in home.roomList) {
                        // 跳过过滤配置不允许的房间和没有设备的房间
                        if (filterConfig != null && !filterConfig.isAreaAllowed(roomId)) continue
                        if (room.dids.isEmpty()) continue
                        sb.appendLine("  - ${room.roomName} (room_id: $roomId)")
                    }
                }
                sb.toString().trim()
            } catch (e: Exception) {
                Log.w("IxneTraTool", "Failed to build home/room section: ${e.message}")
                ""
            }
        }
    }

    override val id: String? = null

    /**
     * Kind 10 and any number outside 0 to 12 get the scene history name.
     */
    override val name: String = when (kind) {
        0 -> "miot_list_homes"
        1 -> "miot_list_devices"
        2 -> "miot_get_properties"
        3 -> "miot_set_property"
        4 -> "miot_run_action"
        5 -> "miot_list_scenes"
        6 -> "miot_run_scene"
        7 -> "miot_list_consumables"
        8 -> "miot_check_firmware"
        9 -> "miot_upgrade_firmware"
        11 -> "miot_get_device_spec"
        12 -> "miot_camera_capture"
        else -> "miot_scene_history"
    }

    override val description: String = when (kind) {
        0 -> "列出米家的家庭和房间（area_id 为家庭或房间 ID）"
        1 -> "列出米家设备：did、名称、是否在线、所在家庭/房间"
        2 -> "读取设备属性：did 与 props（[{siid, piid}] 或 [{name}]）"
        3 -> "设置设备属性：did、value，以及 siid 与 piid 或 SPEC 中的属性名 name（如 light.on）"
        4 -> "执行设备动作：did，siid 与 aiid 或 SPEC 中的动作名 name（如 light.toggle），可选参数 in（数组）"
        5 -> "列出家庭的手动场景"
        6 -> "执行一个手动场景：scene_id 与 home_id"
        7 -> "查看家庭设备的耗材状态"
        8 -> "检查设备固件是否有更新（dids 不填则检查全部设备）"
        9 -> "升级一个设备的固件：did"
        11 -> "列出设备 SPEC 中的属性和动作（名称 服务.属性 → siid.piid、格式、读写、取值），按 SPEC 过滤设置筛选"
        12 -> "拍摄米家摄像头的一帧画面：did"
        else -> "查看家庭场景的执行记录"
    }

    /**
     * A getter, so the title always equals the description.
     */
    override val title: String get() = description
    override val tags: List<String> = emptyList()
    override val isAvailable: Boolean = true
    override val loadMode: ToolLoadMode = ToolLoadMode.ON_DEMAND

    /**
     * The schema is built from per-kind lists: e.g. kind 4 yields properties did, siid, aiid, name
     * and in, with only did required; ids are typed integer, lists array, value is left untyped
     * and everything else is string.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        val required = when (kind) {
            2 -> listOf("did", "props")
            3 -> listOf("did", "value")
            4 -> listOf("did")
            // Kind 10, the scene history tool, needs a home; its optional "limit" is read in run
            // but not listed in the schema.
            5, 7, 10 -> listOf("home_id")
            6 -> listOf("scene_id", "home_id")
            9, 11, 12 -> listOf("did")
            else -> emptyList()
        }
        putJsonObject("properties") {
            val optional = when (kind) {
                3 -> listOf("siid", "piid", "name")
                4 -> listOf("siid", "aiid", "name", "in")
                8 -> listOf("dids")
                else -> emptyList()
            }
            for (key in required + optional) {
                putJsonObject(key) {
                    // value takes any JSON type: boolean, number or string as the property has it.
                    when (key) {
                        "siid", "piid", "aiid" -> put("type", "integer")
                        "props", "in", "dids" -> put("type", "array")
                        "value" -> put("description", "属性值：布尔、数字或字符串")
                        else -> put("type", "string")
                    }
                }
            }
        }
        putJsonArray("required") { required.forEach { add(JsonPrimitive(it)) } }
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult = try {
        // Kind 12 returns capture's success, which carries an image; every other kind wraps run's
        // text in a ToolSuccess.
        if (kind == 12) capture(MIoTClientManager.getClient(), arguments.str("did")) else ToolSuccess(run(MIoTClientManager.getClient(), arguments))
    } catch (e: Exception) {
        // Falls back to toString when the exception has no message, so the failure text is never
        // empty.
        ToolFailure(e.message ?: e.toString())
    }

    /**
     * A missing key or JSON null both count as absent; numbers and booleans come back as their
     * text.
     */
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull
        ?: throw IllegalArgumentException("Parameter '$key' is required")

    /**
     * A value that is not an integer, such as 1.5 or "abc", is treated as missing.
     */
    private fun JsonObject.num(key: String) = this[key]?.jsonPrimitive?.intOrNull
        ?: throw IllegalArgumentException("Parameter '$key' is required")

    /**
     * The SPEC of the device [did]'s type as the SPEC filter page keeps it: services, properties
     * and actions below its type levels, proprietary ones while it hides them, and those the
     * filter rules drop are left out.
     */
    private suspend fun spec(client: MIoTHttpClient, did: String): List<MIoTSpecService> {
        // The device's URN, needed to look up its SPEC, comes from a device info fetch; an unknown
        // did throws.
        val urn = client.fetchDeviceInfo(listOf(did))[did]?.urn ?: throw IllegalArgumentException("设备不存在: $did")
        val device = MIoTClientManager.getSpecParser().getSpecDevice(urn) ?: throw IllegalStateException("无法获取设备 SPEC: $urn")
        // Without a saved filter config, a default SpecTypeLevelConfig supplies the levels.
        val levels = MIoTClientManager.getStorage().loadSpecFilterConfig()?.typeLevelConfig ?: SpecTypeLevelConfig()
        // An entry is kept when its level value reaches the minimum, it is not proprietary unless
        // proprietary entries are shown, and it is not flagged needFilter; e.g. a service of level
        // value 1 against serviceLevel 2 is dropped.
        fun keep(level: MIoTSpecTypeLevel, min: Int, proprietary: Boolean, needFilter: Boolean) =
            level.value >= min && (levels.showProprietary || !proprietary) && !needFilter
        // Services are filtered first, so a dropped service takes all its properties and actions
        // with it; kept services are copied with filtered lists.
        return device.services.filter { keep(it.typeLevel, levels.serviceLevel, it.proprietary, it.needFilter) }.map { s ->
            s.copy(
                properties = s.properties.filter { keep(it.typeLevel, levels.propertyLevel, it.proprietary, it.needFilter) },
                actions = s.actions.filter { keep(it.typeLevel, levels.actionLevel, it.proprietary, it.needFilter) },
            )
        }
    }

    /** siid and piid (or aiid, [key]) of [item]: its SPEC name `service.property` if it has one, else its ids. */
    private suspend fun iids(client: MIoTHttpClient, did: String, item: JsonObject, key: String): Pair<Int, Int> {
        // Without a name the numeric siid and the [key] id are read directly; with one, e.g.
        // "light.on", the text before the first dot selects the service and the text after it the
        // property or action.
        val name = item["name"]?.jsonPrimitive?.contentOrNull ?: return item.num("siid") to item.num(key)
        val service = spec(client, did).find { it.name == name.substringBefore('.') }
        // spec is fetched anew on each call, so the get-properties tool resolves it once for each
        // named prop.
        val iid = (if (key == "aiid") service?.actions?.find { it.name == name.substringAfter('.') }?.iid
            else service?.properties?.find { it.name == name.substringAfter('.') }?.iid)
            ?: throw IllegalArgumentException("设备 SPEC 中没有 $name")
        // The assertion holds because a non-null iid can only come from a found service.
        return service!!.iid to iid
    }

    /** One frame of the camera [did], at the camera settings page's quality while that page lets the assistant see the cameras. */
    private suspend fun capture(client: MIoTHttpClient, did: String): ToolSuccess {
        val storage = MIoTClientManager.getTokenStorage()
        // The camera switch is checked before the device is looked up.
        if (!storage.cameraEnabled()) throw IllegalStateException("摄像头未开启，请先在米家摄像头设置中开启")
        val device = client.fetchDeviceInfo(listOf(did))[did] ?: throw IllegalArgumentException("设备不存在: $did")
        // getOrThrow rethrows a capture failure, which execute turns into a ToolFailure.
        val bitmap = MissCameraCapture(MIoTClientManager.getContext(), client).captureFrame(device.model, did, storage.videoQuality()).getOrThrow()
        // Encodes the frame as JPEG at quality 80.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        // NO_WRAP keeps the Base64 text on one line; the image reports the bitmap's own width and
        // height.
        val image = ImageContent(Base64.encodeToString(jpeg, Base64.NO_WRAP), "image/jpeg", bitmap.width, bitmap.height)
        return ToolSuccess("${device.name} 的画面", images = listOf(image))
    }

    private suspend fun run(client: MIoTHttpClient, args: JsonObject): String {
        // The session's userId is passed to the scene and history fetchers below.
        val userId = client.sessionRef.get().userId
        return when (kind) {
            0 -> {
                val filter = MIoTClientManager.getDeviceFilterConfig()
                // Lists each home and then its rooms, labelled "home/room": a home "A" with room
                // "Bed" gives "A" and "A/Bed"; unlike buildHomeRoomSection, rooms without devices
                // stay in.
                val areas = client.refreshHomes(MIoTClientManager.getTokenStorage().shareHomeEnabled()).values.flatMap { home ->
                    listOf(McpMIoTAreaInfo(home.homeId, home.homeName)) +
                        home.roomList.values.map { McpMIoTAreaInfo(it.roomId, "${home.homeName}/${it.roomName}") }
                }.filter { filter == null || filter.isAreaAllowed(it.areaId) }
                json.encodeToString(ListSerializer(McpMIoTAreaInfo.serializer()), areas)
            }
            1 -> {
                val filter = MIoTClientManager.getDeviceFilterConfig()
                // Devices must pass the filter by did, home and room; missing home or room names
                // become empty, e.g. "/" when both are absent.
                val devices = client.loadDevices(null, MIoTClientManager.getTokenStorage().shareHomeEnabled()).values
                    .filter { filter == null || filter.isDeviceAllowed(it.did, it.homeId, it.roomId) }
                    .map { McpMIoTDeviceInfo(it.did, it.name, it.online, "${it.homeName ?: ""}/${it.roomName ?: ""}") }
                json.encodeToString(ListSerializer(McpMIoTDeviceInfo.serializer()), devices)
            }
            2 -> {
                val did = args.str("did")
                // Each props element must be an object; a missing props throws from !!, which
                // execute reports as a failure.
                client.getProperties(args["props"]!!.jsonArray.map {
                    val (siid, piid) = iids(client, did, it.jsonObject, "piid")
                    MIoTGetPropertyParam(did, siid, piid)
                }).toString()
            }
            3 -> {
                val (siid, piid) = iids(client, args.str("did"), args, "piid")
                // The value element is passed on unchanged, so its JSON type decides what is sent
                // to the device.
                client.setProperty(MIoTSetPropertyParam(args.str("did"), siid, piid, args["value"])).toString()
            }
            4 -> {
                val (siid, aiid) = iids(client, args.str("did"), args, "aiid")
                // A missing or non-array "in" sends no action arguments.
                client.runAction(MIoTActionParam(args.str("did"), siid, aiid, (args["in"] as? JsonArray) ?: emptyList())).toString()
            }
            5 -> {
                val scenes = HomeDataFetcher(client, userId, args.str("home_id")).fetchManualScenes().values
                    .map { McpMIoTManualScene(it.sceneId, it.sceneName, it.enable ?: true) }
                json.encodeToString(ListSerializer(McpMIoTManualScene.serializer()), scenes)
            }
            6 -> {
                // Only scene id, user and home are needed to run it; the name is left empty and
                // the numeric field is 0.
                val scene = MIoTManualSceneInfo(args.str("scene_id"), "", userId, 0, args.str("home_id"))
                if (client.runManualScene(scene)) "场景已执行" else "场景执行失败"
            }
            7 -> json.encodeToString(HomeDataFetcher(client, userId, args.str("home_id")).fetchConsumableDevices())
            8 -> {
                // Given dids are checked as they are; otherwise every device the filter allows is
                // checked.
                val dids = (args["dids"] as? JsonArray)?.map { it.jsonPrimitive.content }
                    ?: MIoTClientManager.getDeviceFilterConfig().let { filter ->
                        client.loadDevices(null, MIoTClientManager.getTokenStorage().shareHomeEnabled()).values
                            .filter { filter == null || filter.isDeviceAllowed(it.did, it.homeId, it.roomId) }.map { it.did }
                    }
                json.encodeToString(client.checkFirmwareUpdates(dids))
            }
            9 -> if (client.upgradeDevice(args.str("did"))) "已开始升级" else "升级失败"
            // Properties are keyed "service.property" with iid "siid.piid": service light with iid
            // 2 and property on with iid 1 gives key "light.on" and iid "2.1", and that key is the
            // name form iids accepts.
            11 -> buildJsonObject {
                val services = spec(client, args.str("did"))
                putJsonObject("properties") {
                    for (s in services) for (p in s.properties) put("${s.name}.${p.name}", json.encodeToJsonElement(MIoTSpecDeviceLite.serializer(),
                        MIoTSpecDeviceLite("${s.iid}.${p.iid}", p.descriptionTrans, p.format, p.writable, p.readable, p.unit, p.valueRange, p.valueList)))
                }
                putJsonObject("actions") {
                    for (s in services) for (a in s.actions) putJsonObject("${s.name}.${a.name}") {
                        put("iid", "${s.iid}.${a.iid}"); put("description", a.descriptionTrans)
                        // Action input names are prefixed with the action's own service name.
                        putJsonArray("in") { a.inParams.forEach { add(JsonPrimitive("${s.name}.${it.name}")) } }
                    }
                }
            }.toString()
            else -> {
                // The history page starts at 0 with a limit of 20 unless "limit" is given; next is
                // returned so a caller can ask for more.
                val (logs, next) = SceneHistoryFetcher(client, args["limit"]?.jsonPrimitive?.intOrNull ?: 20, 0L, args.str("home_id"), userId, null).fetch()
                buildJsonObject { put("history", JsonArray(logs)); put("next", next) }.toString()
            }
        }
    }

    suspend fun applySubAgentReload(subAgentManager: SubAgentManager, context: Context) {
        // 先在 IO 线程完成加载，再更新 SubAgent
        withContext(Dispatchers.IO) { SettingsPrefs.loadCredentials(context) }
        // Runs only after the IO load has returned, so subSolsaNex holds the freshly loaded value.
        SubAgentHelper.updateAgent(subAgentManager, SettingsPrefs.subSolsaNex)
    }

    /**
     * Resolves SubAgentManager through a Hilt entry point on the application context; failures
     * there or in the update are logged, while credential loading errors reach the caller.
     */
    suspend fun reloadSubAgent(context: Context) {
        withContext(Dispatchers.IO) { SettingsPrefs.loadCredentials(context) }
        try {
            val subAgentManager = EntryPointAccessors.fromApplication(
                context.applicationContext,
                ComponentEntryPoint::class.java
            ).subAgentManager()
            SubAgentHelper.updateAgent(subAgentManager, SettingsPrefs.subSolsaNex)
        } catch (e: Exception) {
            Log.e("IxneTraTool", "Failed to reload SubAgent", e)
        }
    }
}
