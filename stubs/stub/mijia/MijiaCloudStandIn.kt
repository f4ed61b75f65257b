/*
 * Stand-in for the Mijia cloud (`POST {base}/app/miclaw/<path>`, a host these machines lack), on
 * loopback. Each request is a form of data (JSON), _nonce and signature with the cookie
 * `userId=...; serviceToken=...`; a token other than the one the account stand-in now holds for
 * `mijia`, or a signature that the ssecurity it issued does not give, is answered 401. Answers are
 * `{code, message, result}` computed from a small home it keeps: two rooms, a lamp (on,
 * brightness; action toggle), a plug (on), two cameras of StandInUrns.CAMERA (one offline), a
 * manual scene that turns lamp and plug off, a consumable on the lamp and firmware versions. Setting properties, running actions and scenes and upgrading change
 * that state. MIoTHttpClient.baseUrl points the app at it.
 */
package stub.mijia

import android.content.Context
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject
import stub.miotspec.StandInUrns

class MijiaCloudStandIn(private val context: Context) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Property values by "did/siid/piid". */
    val props = mutableMapOf<String, Any>("lamp.1001/2/1" to false, "lamp.1001/2/2" to 50, "plug.1002/2/1" to true)
    val firmware = mutableMapOf("lamp.1001" to "1.0.1", "plug.1002" to "2.0.3")
    private val latest = mapOf("lamp.1001" to "1.0.2", "plug.1002" to "2.0.3")
    val sceneRuns = mutableListOf<Pair<Long, String>>()
    /** Paths of the requests answered 401. */
    val refused = mutableListOf<String>()

    /** Starts serving and returns the base URL. */
    fun start(): String {
        server.createContext("/app/miclaw") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/app/miclaw")
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            if (!signedByAccount(exchange, "/miclaw$path", form)) {
                synchronized(refused) { refused += path }
                respond(exchange, 401, "unauthorized")
                return@createContext
            }
            val result = synchronized(this) { answer(path, JSONObject(form["data"] ?: "{}")) }
            val body = if (result == null) JSONObject().put("code", -2).put("message", "unknown path $path")
            else JSONObject().put("code", 0).put("message", "ok").put("result", result)
            respond(exchange, 200, body.toString())
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    internal fun signedByAccount(exchange: HttpExchange, signPath: String, form: Map<String, String>): Boolean {
        val cookies = (exchange.requestHeaders.getFirst("Cookie") ?: "").split(";").associate {
            it.trim().substringBefore("=") to it.trim().substringAfter("=")
        }
        val am = XiaomiAccountManager.get(context)
        val account = am.getXiaomiAccount() ?: return false
        val issued = am.getServiceToken(account, "mijia", null).get()
        if (issued.serviceToken == null || cookies["serviceToken"] != issued.serviceToken) return false
        val nonce = form["_nonce"] ?: return false
        val signedNonce = MessageDigest.getInstance("SHA-256")
            .digest(Base64.getDecoder().decode(issued.security) + Base64.getDecoder().decode(nonce))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signedNonce, "HmacSHA256")) }
        val message = "$signPath&${Base64.getEncoder().encodeToString(signedNonce)}&$nonce&data=${form["data"]}"
        return Base64.getEncoder().encodeToString(mac.doFinal(message.toByteArray())) == form["signature"]
    }

    private fun answer(path: String, data: JSONObject): Any? = when (path) {
        "/v2/homeroom/gethome" -> JSONObject().put("homelist", JSONArray().put(home())).put("share_home_list", JSONArray()).put("has_more", false)
        "/v2/home/device_list_page" -> JSONObject().put("list", JSONArray(devices().filter { d ->
            !data.has("dids") || (0 until data.getJSONArray("dids").length()).any { data.getJSONArray("dids").getString(it) == d.getString("did") }
        }))
        "/v2/miotspec/prop/get" -> JSONArray(each(data.getJSONArray("params")) { p ->
            val value = props[key(p)]
            JSONObject(p.toString()).put("code", if (value == null) -704040003 else 0).apply { if (value != null) put("value", value) }
        })
        "/v2/miotspec/prop/set" -> JSONArray(each(data.getJSONArray("params")) { p ->
            val known = props.containsKey(key(p))
            if (known) props[key(p)] = p.get("value")
            JSONObject(p.toString()).put("code", if (known) 0 else -704040003)
        })
        "/v2/miotspec/action" -> data.getJSONObject("params").let { p ->
            val toggle = p.getString("did") == "lamp.1001" && p.getInt("siid") == 2 && p.getInt("aiid") == 1
            if (toggle) props["lamp.1001/2/1"] = props["lamp.1001/2/1"] != true
            JSONObject(p.toString()).put("code", if (toggle) 0 else -704040005).put("out", JSONArray())
        }
        "/appgateway/miot/appsceneservice/AppSceneService/GetManualSceneList" -> JSONArray().put(
            JSONObject().put("scene_id", "3001").put("scene_name", "全部关闭").put("update_time", 1700000000)
                .put("enable", true).put("dids", JSONArray(listOf("lamp.1001", "plug.1002")))
        )
        "/appgateway/miot/appsceneservice/AppSceneService/NewRunScene" ->
            if (data.optString("scene_id") != "3001") null else {
                props["lamp.1001/2/1"] = false
                props["plug.1002/2/1"] = false
                sceneRuns += System.currentTimeMillis() / 1000 to "3001"
                JSONObject().put("scene_id", "3001")
            }
        "/scene/history" -> JSONObject().put("history", JSONArray(sceneRuns.filter { it.first <= data.optLong("timestamp") }
            .sortedByDescending { it.first }.take(data.optInt("limit", 20))
            .map { JSONObject().put("time", it.first).put("scene_id", it.second).put("name", "全部关闭") }))
        "/v2/home/standard_consumable_items" -> JSONObject().put("items", JSONArray().put(
            JSONObject().put("state", 0).put("consumes_data", JSONArray().put(
                JSONObject().put("did", "lamp.1001").put("name", "台灯").put("model", "stand.light.lamp").put("is_online", true)
                    .put("details", JSONArray().put(JSONObject().put("type_name", "灯珠").put("description", "灯珠寿命").put("value", "80%").put("left_time", "2000h")))
            ))
        ))
        "/v2/device/multi_check_ota_ver" -> JSONObject().put("list", JSONArray(each(data.getJSONArray("did_list")) { d ->
            val did = d.getString("did")
            JSONObject().put("did", did).put("isLatest", firmware[did] == latest[did])
                .put("current_version", firmware[did] ?: "").put("latest_version", latest[did] ?: "")
        }))
        "/home/devupgrade" -> latest[data.optString("did")]?.let { firmware[data.getString("did")] = it; JSONObject() }
        else -> null
    }

    private fun home(): JSONObject {
        val uid = XiaomiAccountManager.get(context).getXiaomiAccount()?.name ?: "0"
        fun room(id: String, name: String, did: String) = JSONObject().put("id", id).put("name", name)
            .put("dids", JSONArray().put(did)).put("create_time", 1700000000)
        return JSONObject().put("id", "1001").put("name", "我的家").put("uid", uid.toLongOrNull() ?: 0).put("shareflag", 0)
            .put("create_time", 1700000000).put("dids", JSONArray())
            .put("roomlist", JSONArray().put(room("2001", "客厅", "lamp.1001")).put(room("2002", "卧室", "plug.1002")))
    }

    internal fun devices(): List<JSONObject> {
        val uid = XiaomiAccountManager.get(context).getXiaomiAccount()?.name ?: "0"
        fun device(did: String, name: String, model: String, urn: String, online: Boolean = true) = JSONObject().put("did", did).put("name", name)
            .put("uid", uid).put("model", model).put("spec_type", urn).put("isOnline", online).put("token", "")
            .put("extra", JSONObject().put("fw_version", firmware[did]))
        return listOf(
            device("lamp.1001", "台灯", "stand.light.lamp", StandInUrns.LAMP),
            device("plug.1002", "插座", "stand.plug.plug", StandInUrns.PLUG),
            device("camera.1003", "门口摄像头", "stand.camera.c1", StandInUrns.CAMERA),
            device("camera.1004", "车库摄像头", "stand.camera.c1", StandInUrns.CAMERA, online = false),
        )
    }

    private fun key(p: JSONObject) = "${p.getString("did")}/${p.getInt("siid")}/${p.getInt("piid")}"

    private fun each(array: JSONArray, block: (JSONObject) -> JSONObject) = (0 until array.length()).map { block(array.getJSONObject(it)) }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
