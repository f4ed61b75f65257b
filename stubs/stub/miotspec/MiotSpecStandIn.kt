/*
 * Stand-in for the MIoT SPEC site and the CDN holding its std_ex name files, on loopback, answering
 * from its own device table (StandInUrns: a lamp with on/brightness, a plug, a camera):
 *   GET /miot-spec-v2/instance?type=<device urn>              the device's SPEC
 *   GET /miot-spec-v2/spec/devices | /spec/services           the type lists
 *   GET /miot-spec-v2/spec/device?type= | /spec/service?type= one type's required/optional members
 *   GET /miot-spec-v2/normalization/list/property_value       names of the value-list values
 *   GET /miot-spec-v2/template/list/<lang>                    device names per language
 *   GET /res-conf/xiaomi-home/std_ex_<lang>.json              names in zh-Hans and en (others: 404)
 * The app reaches both through SpecStdLib.specUrl and SpecStdLib.cdnUrl.
 */
package stub.miotspec

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class MiotSpecStandIn : AutoCloseable {
    private class Member(val iid: Int, val kind: String, val name: String, val id: String, val en: String, val zh: String,
        val format: String = "bool", val access: List<String> = listOf("read", "write", "notify"), val range: List<Int>? = null,
        val values: List<Triple<Int, String, String>>? = null, val unit: String? = null, val optional: Boolean = false, val ins: List<Int> = emptyList()) {
        val type get() = "urn:miot-spec-v2:$kind:$name:$id"
    }
    private class Service(val iid: Int, val name: String, val id: String, val en: String, val zh: String, val members: List<Member>) {
        val type get() = "urn:miot-spec-v2:service:$name:$id"
    }
    private class Device(val urn: String, val en: String, val zh: String, val services: List<Service>) {
        val type get() = urn.split(":").take(5).joinToString(":")
    }

    private val on = Member(1, "property", "on", "00000006", "Switch Status", "开关")
    private val devices = listOf(
        Device(StandInUrns.LAMP, "Lamp", "台灯", listOf(Service(2, "light", "00007802", "Light", "灯", listOf(on,
            Member(2, "property", "brightness", "0000000D", "Brightness", "亮度", "uint8", range = listOf(1, 100, 1), unit = "percentage", optional = true),
            Member(1, "action", "toggle", "00002811", "Toggle", "切换", optional = true))))),
        Device(StandInUrns.PLUG, "Plug", "插座", listOf(Service(2, "switch", "0000780C", "Switch", "开关", listOf(on,
            Member(1, "action", "toggle", "00002811", "Toggle", "切换", optional = true))))),
        Device(StandInUrns.CAMERA, "Camera", "摄像机", listOf(Service(2, "camera-control", "0000782F", "Camera Control", "摄像机控制", listOf(on,
            Member(2, "property", "night-shot", "00000104", "Night Shot", "夜视", "uint8", optional = true,
                values = listOf(Triple(0, "Auto", "自动"), Triple(1, "Close", "关闭"), Triple(2, "Open", "开启"))))))),
    )
    private val services get() = devices.flatMap { it.services }.distinctBy { it.type }

    /** The urn of every SPEC instance request, in order. */
    val instanceRequests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val path = ex.requestURI.path
            val answer: JsonElement? = when {
                path == "/miot-spec-v2/instance" -> devices.find { it.urn == query["type"] }?.let { synchronized(instanceRequests) { instanceRequests += it.urn }; instance(it) }
                path == "/miot-spec-v2/spec/devices" -> buildJsonObject { putJsonArray("types") { devices.map { it.type }.distinct().forEach { add(it) } } }
                path == "/miot-spec-v2/spec/services" -> buildJsonObject { putJsonArray("types") { services.forEach { add(it.type) } } }
                path == "/miot-spec-v2/spec/device" -> devices.find { it.type == query["type"] }?.let { d -> buildJsonObject {
                    put("type", d.type); put("description", d.en)
                    putJsonArray("required-services") { d.services.forEach { add(it.type) } }
                    // Always empty in this stub, whereas on the MIoT SPEC site a device type can
                    // also list optional services.
                    putJsonArray("optional-services") {}
                } }
                path == "/miot-spec-v2/spec/service" -> services.find { it.type == query["type"] }?.let { s -> buildJsonObject {
                    put("type", s.type); put("description", s.en)
                    for (kind in listOf("property", "action", "event")) for (optional in listOf(false, true))
                        putJsonArray((if (optional) "optional-" else "required-") + (if (kind == "property") "properties" else kind + "s")) {
                            s.members.filter { it.kind == kind && it.optional == optional }.forEach { add(it.type) }
                        }
                } }
                path == "/miot-spec-v2/normalization/list/property_value" -> buildJsonObject { putJsonArray("result") {
                    for (m in services.flatMap { it.members }) for ((_, en, zh) in m.values.orEmpty()) addJsonObject {
                        put("urn", m.type); put("proName", m.name); put("normalization", en.lowercase()); put("description", zh)
                    }
                } }
                path.startsWith("/miot-spec-v2/template/list/") -> {
                    val zh = path.substringAfterLast("/") == "zh-hans"
                    buildJsonObject { putJsonArray("result") { devices.forEach { d -> addJsonObject {
                        put("type", d.type)
                        putJsonObject("description") { if (zh) { put("zh_cn", d.zh); put("zh_tw", d.zh) } else put("en", d.en) }
                    } } } }
                }
                path.startsWith("/res-conf/xiaomi-home/std_ex_") -> path.removePrefix("/res-conf/xiaomi-home/std_ex_").removeSuffix(".json")
                    .takeIf { it == "zh-Hans" || it == "en" }?.let { stdEx(it) }
                else -> null
            }
            reply(ex, answer)
        }
        server.start()
    }

    private fun instance(d: Device) = buildJsonObject {
        put("type", d.urn); put("description", d.en)
        putJsonArray("services") { for (s in d.services) addJsonObject {
            put("iid", s.iid); put("type", s.type); put("description", s.en)
            putJsonArray("properties") { for (p in s.members.filter { it.kind == "property" }) addJsonObject {
                put("iid", p.iid); put("type", p.type); put("description", p.en); put("format", p.format)
                putJsonArray("access") { p.access.forEach { add(it) } }
                p.unit?.let { put("unit", it) }
                p.range?.let { r -> putJsonArray("value-range") { r.forEach { add(it) } } }
                p.values?.let { v -> putJsonArray("value-list") { v.forEach { (value, en, _) -> addJsonObject { put("value", value); put("description", en) } } } }
            } }
            putJsonArray("actions") { for (a in s.members.filter { it.kind == "action" }) addJsonObject {
                put("iid", a.iid); put("type", a.type); put("description", a.en)
                putJsonArray("in") { a.ins.forEach { add(it) } }; putJsonArray("out") {}
            } }
        } }
    }

    private fun stdEx(lang: String): JsonObject {
        fun name(en: String, zh: String) = buildJsonObject { put(lang, if (lang == "en") en else zh) }
        fun tail(urn: String) = urn.split(":").take(5).joinToString(":")
        val members = services.flatMap { it.members }.distinctBy { it.type }
        return buildJsonObject {
            putJsonObject("devices") { devices.forEach { put(it.type, name(it.en, it.zh)) } }
            putJsonObject("services") { services.forEach { put(it.type, name(it.en, it.zh)) } }
            putJsonObject("properties") { members.filter { it.kind == "property" }.forEach { put(tail(it.type), name(it.en, it.zh)) } }
            putJsonObject("actions") { members.filter { it.kind == "action" }.forEach { put(tail(it.type), name(it.en, it.zh)) } }
            putJsonObject("events") {}
        }
    }

    private fun reply(ex: HttpExchange, answer: JsonElement?) {
        val bytes = (answer?.toString() ?: "{\"error\":\"not found\"}").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
