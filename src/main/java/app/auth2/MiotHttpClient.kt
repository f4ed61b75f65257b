/*
 * Sends signed, form-encoded POST requests to a cloud device API and turns the JSON replies into
 * home, room, device, property, firmware and scene data. Each public method builds a JSON body and
 * hands it to post. post reads one session snapshot from sessionRef, picks the host by region,
 * signs the body with a fresh nonce, sends it with a cookie, and checks the reply's code. The
 * caller then pulls out the "result" field. sessionRef is per instance, while the companion
 * baseUrl is shared by every instance. A 401 can only be retried once both tokenRefresher and
 * tokenProvider have been set.
 */
package app.auth2

import android.util.Base64
import android.util.Log
import app.background.AppToolException
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTHomeInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTActionParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTFirmwareUpdateInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTGetPropertyParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTManualSceneInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSetPropertyParam
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTRoomInfo
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Random
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Tag used by every android Log call below.
 */
private const val LOG_TAG = "MIoTHttpClient"

/**
 * HTTP client for the MIoT cloud API (signed POST requests).
 *
 * 【协议流程】
 * 1. POST 路径:
 *    - 中国区: https://api.mijia.tech/app/miclaw/${path}
 *    - 其他区域: https://{host}/app/miclaw/${path}
 * 2. 请求体参数:
 *    - data: 原始 JSON 数据
 *    - signature: 基于 SHA-256 生成的签名
 *    - _nonce: 随机 Base64 nonce
 * 3. 响应解析:
 *    - 直接解析为 JSON
 *
 * 【安全机制】
 * - nonce: 8 字节随机数 + 4 字节分钟级时间戳
 * - signature: SHA-256(ssecurity + nonce) → HMAC-SHA256
 */
class MIoTHttpClient(
    server: String?,
    serviceToken: String,
    httpClient: HttpClient,
    ssecurity: String,
    userId: String,
    userAgent: String?
) {

    /**
     * Holds the whole auth state as one immutable value, so each request reads token, ssecurity,
     * user id, agent, region code and host from a single consistent snapshot. The host comes from
     * baseHost once, at construction, so a later change to the companion baseUrl does not update
     * it. The "cn" branch in post reads the companion baseUrl on every request instead. This
     * initializer runs before the init block because it is declared first.
     */
    val sessionRef = AtomicReference(AuthState(serviceToken, ssecurity, userId, userAgent ?: "", "cn", baseHost))

    init {
        // The state starts as "cn" with the base host, and then the server code is applied with
        // every other argument null.
        sessionRef.updateAndGet(AuthStateUpdater(server, null, null, null, null))
    }

    /** HTTP 客户端 */
    private val httpClient: HttpClient = httpClient

    /** JSON 编解码器 */
    private val json = Json { ignoreUnknownKeys = true }

    /** Token 刷新回调 */
    var tokenRefresher: (suspend () -> Boolean)? = null

    /** 获取最新 token 数据的回调 */
    var tokenProvider: (suspend () -> MiServiceTokenInfo?)? = null

    /**
     * `as?` yields null for a null element or one of another JSON type, instead of throwing;
     * callers use that null to fall back to empty results.
     */
    fun asJsonObject(element: JsonElement?): JsonObject? = element as? JsonObject

    /**
     * Same as asJsonObject, for arrays.
     */
    fun asJsonArray(element: JsonElement?): JsonArray? = element as? JsonArray

    /**
     * Returns false when tokenRefresher is unset or reports failure, and also when tokenProvider
     * is unset or returns null. Otherwise it merges the new token, ssecurity and user id into the
     * session through AuthStateUpdater, passing null for the server and the user agent.
     */
    private suspend fun refreshSession(forceRefreshSid: Boolean): Boolean = withContext(Dispatchers.IO) {
        val ok = tokenRefresher?.invoke() ?: false
        if (!ok) return@withContext false

        val tokenData = tokenProvider?.invoke() ?: return@withContext false
        sessionRef.updateAndGet(AuthStateUpdater(null, tokenData.serviceToken, tokenData.ssecurity, tokenData.userId, null))
        true
    }

    /**
     * 发送 POST 请求到 MIoT 协议端点。
     *
     * 【调用流程】
     * 1. 构建基础 URL（根据区域）
     * 2. 生成 nonce 并计算签名
     * 3. 发送 POST 请求（application/x-www-form-urlencoded）
     * 4. 401 时刷新 token 并重试（最多重试 2 次）
     * 5. 解析响应 JSON，检查 code 字段
     * 6. 返回完整响应 JSON
     *
     * @param path API 路径（拼接在 "/app/miclaw" 之后）
     * @param data 请求体（JSON 对象）
     * @return 完整响应 JSON（code=0 时）
     * @throws AppToolException HTTP 错误或 API 错误
     */
    suspend fun post(path: String, data: JsonObject): JsonObject = withContext(Dispatchers.IO) {
        // 使用 POST + data 字段放置 JSON

        val fullPath = buildString {
            // The request path is the caller's path after this prefix. For example,
            // "/v2/miotspec/action" becomes "/app/miclaw/v2/miotspec/action".
            append("/app/miclaw")
            append(path)
        }
        // The signature covers the path without "/app", so the example above is signed as
        // "/miclaw/v2/miotspec/action".
        val pathForSigning = fullPath.removePrefix("/app")

        // JSON 序列化请求体
        val bodyJson = json.encodeToString(JsonObject.serializer(), data)
        // Counts 401 retries. Once it reaches 2, the next 401 throws, so at most three requests
        // are sent per call.
        var attempt = 0

        while (true) {
            // Read afresh on each pass, so a retry after a 401 uses the state stored by the
            // refresh below.
            val session = this@MIoTHttpClient.sessionRef.get()

            val userId = session.userId

            // Only the exact code "cn" uses the base URL as it is. Every other value, including any
            // that AuthStateUpdater sets, uses session.host.
            val baseUrl = if (session.cloudServerCode == "cn") {
                "${Companion.baseUrl}$fullPath"
            } else {
                "${Companion.baseUrl.substringBefore("://")}://${session.host}$fullPath"
            }

            // 构建完整 URL
            val url = baseUrl

            // 日志：记录完整 URL
            val retryInfo = if (attempt > 0) " (retry #$attempt)" else ""
            // Logs the full URL and, on retries, the attempt number.
            Log.d(LOG_TAG, "POST $url$retryInfo")

            // 生成 nonce：8 字节随机数 + 4 字节分钟级时间戳
            val baos = ByteArrayOutputStream()
            // DataOutputStream writes big-endian, so the nonce is 8 random bytes followed by 4
            // time bytes.
            val dos = DataOutputStream(baos)
            val random: Random = SecureRandom()
            dos.writeLong(random.nextLong())
            // Whole minutes since the epoch, cut to Int. For example, 90,000 ms gives 1. Current
            // times are far below Int.MAX_VALUE minutes.
            dos.writeInt((System.currentTimeMillis() / 60000).toInt())
            dos.flush()
            // 12 bytes encode to exactly 16 Base64 characters with no padding. A new nonce is made
            // for every attempt, so a retried request is signed anew.
            val nonce = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)

            // 计算签名：signedNonce = SHA-256(ssecurity + nonce)，再以其为密钥做 HMAC-SHA256
            val signedNonceBytes = MessageDigest.getInstance("SHA-256")
                .digest(Base64.decode(session.ssecurity, Base64.DEFAULT) + Base64.decode(nonce, Base64.DEFAULT))
            // The SHA-256 digest is 32 bytes. Its Base64 form is 44 characters and goes into the
            // signed string. The raw bytes key the HMAC below. ssecurity must be valid Base64, or
            // decoding throws.
            val signedNonce = Base64.encodeToString(signedNonceBytes, Base64.NO_WRAP)
            // The order is fixed: path, signed nonce, nonce, then the raw JSON as "data=...",
            // joined with "&". The JSON here is unencoded, while the body carries its URL-encoded
            // copy.
            val signParams = listOf(pathForSigning, signedNonce, nonce, "data=$bodyJson")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(signedNonceBytes, "HmacSHA256"))
            // The HMAC-SHA256 output is 32 bytes, so the signature is again 44 Base64 characters
            // ending in "=".
            val signature = Base64.encodeToString(
                mac.doFinal(signParams.joinToString("&").toByteArray(Charsets.UTF_8)),
                Base64.NO_WRAP
            )

            // 编码表单参数
            val base = URLEncoder.encode(bodyJson, "UTF-8")
            // Base64 '+', '/' and '=' must be percent-encoded in a form body. A trailing "="
            // becomes "%3D".
            val sign = URLEncoder.encode(signature, "UTF-8")
            val n = URLEncoder.encode(nonce, "UTF-8")
            // Field order in the body is data, signature, then _nonce.
            val ContentBuilder = "data=" + base + "&signature=" + sign + "&_nonce=" + n

            // 发送请求
            val response: HttpResponse = httpClient.post {
                url(url)
                header(HttpHeaders.ContentType, "application/x-www-form-urlencoded")
                // The user agent is "" when the constructor got null.
                header(HttpHeaders.UserAgent, session.userAgent)
                // 添加 Cookie
                val cookieBuilder = StringBuilder()
                // The userId cookie is left out when the id is empty. Otherwise the header reads
                // like "userId=42; serviceToken=abc".
                if (userId.length > 0) {
                    cookieBuilder.append("userId=$userId; ")
                }
                cookieBuilder.append("serviceToken=")
                // The token is appended as is, without encoding.
                cookieBuilder.append(session.serviceToken)
                val cookie = cookieBuilder.toString()
                header(HttpHeaders.Cookie, cookie)
                // 添加可能需要的额外头
                header("x-xiaomi-protocal-flag-cli", "PROTOCAL-HTTP2")
                // The body is the string built above; the Content-Type header declares it as form
                // data.
                setBody(ContentBuilder)
            }

            // 401 时刷新 token，token 变化后重试
            if (response.status.value == 401) {
                // A 401 is handled before the general status check, so it never falls into the
                // generic HTTP error.
                Log.e(LOG_TAG, "401 Unauthorized for $fullPath (retryCount=$attempt)")
                // Throws at once when no refresher is set, or after two retries.
                if (attempt >= 2 || tokenRefresher == null) {
                    throw AppToolException("Unauthorized (401) - ServiceToken may be expired", false)
                }
                Log.i(LOG_TAG, "Attempting token refresh for 401 retry #${attempt + 1}...")
                // Kept to detect a refresh that hands back the same token, which would only repeat
                // the 401.
                val oldToken = session.serviceToken
                val refreshed = tokenRefresher?.invoke() ?: false
                if (!refreshed) {
                    Log.w(LOG_TAG, "Token refresh failed, cannot retry")
                    throw AppToolException("Unauthorized (401) - token refresh failed", false)
                }
                // tokenRefresher only reports success; the new values must be read through
                // tokenProvider.
                val tokenData = tokenProvider?.invoke()
                if (tokenData == null) {
                    Log.w(LOG_TAG, "tokenRefreshProvider returned null, cannot retry")
                    throw AppToolException("Unauthorized (401) - token refresh provider unavailable", false)
                }
                // Stops retrying when the provider still returns the old token.
                if (tokenData.serviceToken == oldToken) {
                    Log.w(LOG_TAG, "Token unchanged after refresh (stale cache), not retrying")
                    throw AppToolException("Unauthorized (401) - token refresh returned stale token", false)
                }
                // Replaces token, ssecurity and user id, but keeps the user agent, region code and
                // host of the snapshot.
                this@MIoTHttpClient.sessionRef.set(
                    AuthState(
                        tokenData.serviceToken,
                        tokenData.ssecurity,
                        tokenData.userId,
                        session.userAgent,
                        session.cloudServerCode,
                        session.host
                    )
                )
                attempt++
                Log.i(LOG_TAG, "Token changed, retrying $fullPath (attempt $attempt)")
                continue
            }

            // Any status outside 200–299 other than 401 throws with the whole body in the message.
            // The log keeps only its first 100 characters.
            if (!response.status.isSuccess()) {
                val errorBody = response.bodyAsText()
                Log.e(LOG_TAG, "HTTP ${response.status.value} for $fullPath: ${errorBody.take(100)}")
                throw AppToolException("HTTP error ${response.status.value}: $errorBody")
            }

            // 解析响应（直接返回 JSON）
            val responseBody = response.bodyAsText()
            val jsonResponse: JsonObject
            try {
                // .jsonObject throws when the top level is not an object. The same handler then
                // catches it, and it is reported as invalid JSON.
                jsonResponse = json.parseToJsonElement(responseBody).jsonObject
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Failed to parse JSON response for $fullPath", e)
                // This is a plain Exception, not AppToolException.
                throw Exception("Invalid JSON response: ${e.message}")
            }
            // The code is null when the field is absent, JSON null, or not a whole number.
            val code: Int? = jsonResponse["code"]?.jsonPrimitive?.intOrNull

            // A null code also fails here, so a reply without "code" throws with "code=null".
            if (code != 0) {
                val message = jsonResponse["message"]?.jsonPrimitive?.contentOrNull ?: "Unknown error"
                throw AppToolException("API error: code=$code, message=$message")
            }

            // The whole reply is returned; callers pick out "result" themselves.
            return@withContext jsonResponse
        }
        // Never reached: the loop ends only by return or throw.
        @Suppress("UNREACHABLE_CODE") error("unreachable")
    }

    /**
     * Reads homes from one request. Owned homes come first, then shared ones, kept in insertion
     * order by home id. A repeated id overwrites the earlier entry's value but keeps its position.
     * A missing "result" throws. A missing list counts as empty.
     */
    suspend fun refreshHomes(fetchShare: Boolean): Map<String, MIoTHomeInfo> {
        val data = buildJsonObject {
            put("limit", JsonPrimitive(150))
            put("fetch_share", JsonPrimitive(fetchShare))
            put("fetch_share_dev", JsonPrimitive(fetchShare))
            put("plat_form", JsonPrimitive(0))
            put("app_ver", JsonPrimitive(9))
        }
        val root = post("/v2/homeroom/gethome", data)
        val result = asJsonObject(root["result"]) ?: throw AppToolException("Invalid response: missing result", false)
        val homelist = asJsonArray((result)["homelist"]) ?: JsonArray(emptyList())
        val shareHomeList = asJsonArray((result)["share_home_list"]) ?: JsonArray(emptyList())
        val combined = homelist.toList() + shareHomeList.toList()
        val destination = LinkedHashMap<String, MIoTHomeInfo>()
        for (element in combined) {
            // .jsonObject throws if an entry is not an object.
            val obj = element.jsonObject
            // Entries without an id are skipped, since the id is the map key.
            val homeId = stringOf(obj["id"]) ?: continue
            val homeName = stringOf(obj["name"]) ?: ""
            // The uid is parsed as a number, from a JSON number or a quoted one, then turned back
            // into text. Anything else gives "".
            val uid = obj["uid"]?.let { longOf(it) }?.toString() ?: ""
            // True only for shareflag exactly 1. A missing flag or another value gives false.
            val isShared = obj["shareflag"]?.let { intOf(it) } == 1
            val createTime = obj["create_time"]?.let { intOf(it) } ?: 0
            // Missing or non-array "dids" gives an empty mutable list. Non-primitive entries would
            // throw in stringOf.
            val dids = asJsonArray(obj["dids"])
                ?.mapNotNull { stringOf(it) }
                ?.toMutableList()
                ?: mutableListOf()

            // Rooms keyed by id in reply order. Rooms without an id are skipped.
            val roomMap = LinkedHashMap<String, MIoTRoomInfo>()
            val roomArray = asJsonArray(obj["roomlist"])
                ?: JsonArray(emptyList())

            for (roomElem in roomArray) {
                val roomObj = roomElem.jsonObject
                val roomId = stringOf((roomObj)["id"]) ?: continue
                val roomName = stringOf((roomObj)["name"]) ?: ""
                val roomDids = asJsonArray((roomObj)["dids"])
                    ?.mapNotNull { stringOf(it) }
                    ?: emptyList()
                val roomCreateTime = (roomObj)["create_time"]?.let { intOf(it) } ?: 0
                roomMap[roomId] = MIoTRoomInfo(
                    roomId,
                    roomName,
                    roomCreateTime,
                    roomDids
                )
            }

            // First 16 hex digits of SHA-1 over uid + "central_service" + home id
            val hashSource = uid + "central_service" + homeId
            val digest = MessageDigest.getInstance("SHA-1").digest(hashSource.toByteArray(Charsets.UTF_8))
            // "%02x" on a Byte prints two digits even for negative bytes; -1 becomes "ff".
            val hash = digest.joinToString("") { "%02x".format(it) }.take(16)
            // Coordinates are read as text, then parsed, so both 116.4 and "116.4" give 116.4.
            // Non-numeric text gives null.
            destination[homeId] = MIoTHomeInfo(
                homeId,
                homeName,
                isShared,
                uid,
                roomMap,
                createTime,
                dids,
                hash,
                obj["city_id"]?.let { intOf(it) },
                obj["longitude"]?.let { stringOf(it)?.toDoubleOrNull() },
                obj["latitude"]?.let { stringOf(it)?.toDoubleOrNull() },
                obj["address"]?.let { stringOf(it) }
            )
        }

        // Without has_more or max_id, the first page is the complete answer.
        val hasMore = (result)["has_more"]?.jsonPrimitive?.booleanOrNull ?: false
        val maxId = stringOf((result)["max_id"])
        if (!hasMore || maxId == null) {
            return destination
        }
        // The tree holds no request for the further pages (its paging lambda is missing), so
        // only the first page is returned.
        Log.w(LOG_TAG, "getHomes has_more=true from max_id=$maxId: further pages are not loaded")
        return destination
    }

    /**
     * Sends one action call with did, siid, aiid and the input list under "in". It returns the
     * "result" object, or an empty object when the reply has none.
     */
    suspend fun runAction(param: MIoTActionParam): JsonObject {
        val body = buildJsonObject {
            putJsonObject("params") {
                put("did", param.did)
                put("siid", param.siid)
                put("aiid", param.aiid)
                putJsonArray("in") {
                    for (element in param.`in`) {
                        add(element)
                    }
                }
            }
        }
        val response = post("/v2/miotspec/action", body)
        return asJsonObject(response["result"]) ?: JsonObject(emptyMap())
    }

    /**
     * Asks for update data for all dids in one request. A missing "result" throws; a missing
     * "list" yields an empty list. Entries without a did are skipped.
     */
    suspend fun checkFirmwareUpdates(dids: List<String>): List<MIoTFirmwareUpdateInfo> {
        val body = buildJsonObject {
            put("platform", "android")
            putJsonArray("did_list") {
                for (did in dids) {
                    addJsonObject { put("did", did) }
                }
            }
        }
        val response = post("/v2/device/multi_check_ota_ver", body)
        val result = asJsonObject(response["result"])
            ?: throw AppToolException("Invalid firmware check response", false)
        val list = asJsonArray(result["list"]) ?: return emptyList<MIoTFirmwareUpdateInfo>()
        val updates = ArrayList<MIoTFirmwareUpdateInfo>()
        for (element in list) {
            val item = element.jsonObject
            val did = item["did"]?.jsonPrimitive?.contentOrNull ?: continue
            // A missing isLatest counts as up to date.
            val isLatest = item["isLatest"]?.jsonPrimitive?.booleanOrNull ?: true
            val updating = item["updating"]?.jsonPrimitive?.booleanOrNull ?: false
            val currentVersion = item["current_version"]?.jsonPrimitive?.contentOrNull ?: ""
            val latestVersion = item["latest_version"]?.jsonPrimitive?.contentOrNull ?: ""
            val changeLog = item["change_log"]?.jsonPrimitive?.contentOrNull ?: ""
            val otaProgress = item["ota_progress"]?.jsonPrimitive?.intOrNull ?: 0
            val otaStatus = item["ota_status"]?.jsonPrimitive?.contentOrNull ?: ""
            val timeoutTime = item["timeout_time"]?.jsonPrimitive?.intOrNull ?: 0
            val uploadTime = item["upload_time"]?.jsonPrimitive?.longOrNull ?: 0L
            val otaType = item["ota_type"]?.jsonPrimitive?.intOrNull ?: 0
            // For example, updating=false with ota_status "installing" still gives true.
            val isUpdating = updating || otaStatus == "installing"
            updates.add(
                MIoTFirmwareUpdateInfo(
                    did, isLatest, isUpdating, currentVersion, latestVersion, changeLog, otaProgress,
                    otaStatus, timeoutTime, uploadTime, otaType,
                )
            )
        }
        return updates
    }

    /**
     * Reads every requested property in one request. It returns the "result" array as sent, or an
     * empty array when absent or not an array.
     */
    suspend fun getProperties(params: List<MIoTGetPropertyParam>): JsonArray {
        val body = buildJsonObject {
            put("datasource", 1)
            putJsonArray("params") {
                for (param in params) {
                    addJsonObject {
                        put("did", param.did)
                        put("siid", param.siid)
                        put("piid", param.piid)
                    }
                }
            }
        }
        val response = post("/v2/miotspec/prop/get", body)
        return asJsonArray(response["result"]) ?: JsonArray(emptyList())
    }

    /**
     * Maps did to an (owner id, owner nickname) pair for devices whose record has both. Any
     * exception is logged and the map built so far is returned, so a failed fetch gives an empty
     * map instead of an error.
     */
    suspend fun loadSharedDevices(): Map<String, Pair<String, String>> {
        val sharedDevices = LinkedHashMap<String, Pair<String, String>>()
        try {
            // An empty did list asks fetchDeviceInfo for every device.
            val devices = withContext(Dispatchers.IO) { fetchDeviceInfo(emptyList()) }
            for ((key, value) in devices) {
                val ownerId = value.ownerId
                val ownerNickname = value.ownerNickname
                if (ownerId != null && ownerNickname != null) {
                    sharedDevices[key] = Pair(ownerId, ownerNickname)
                }
            }
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Failed to get separated shared devices: ${e.message}")
        }
        return sharedDevices
    }

    /**
     * home_id is sent only when non-empty and room_id only when non-null. Success means the reply
     * has a "result" key, whatever its value; errors surface as exceptions from post.
     */
    suspend fun runManualScene(info: MIoTManualSceneInfo): Boolean {
        val body = buildJsonObject {
            put("owner_uid", info.uid)
            put("scene_id", info.sceneId)
            put("scene_type", 2)
            if (info.homeId.length > 0) {
                put("home_id", info.homeId)
            }
            val roomId = info.roomId
            if (roomId != null) {
                put("room_id", roomId)
            }
        }
        val response = post("/appgateway/miot/appsceneservice/AppSceneService/NewRunScene", body)
        return response["result"] != null
    }

    /**
     * Sets one property. "value" is left out when null. It returns the first entry of the "result"
     * array, or an empty object when there is none. A non-object first entry throws.
     */
    suspend fun setProperty(param: MIoTSetPropertyParam): JsonObject {
        val body = buildJsonObject {
            putJsonArray("params") {
                addJsonObject {
                    put("did", param.did)
                    put("siid", param.siid)
                    put("piid", param.piid)
                    val value = param.value
                    if (value != null) {
                        put("value", value)
                    }
                }
            }
        }
        val response = post("/v2/miotspec/prop/set", body)
        val results = asJsonArray(response["result"])
        val first = (results ?: JsonArray(emptyList())).firstOrNull()
        return if (first != null) first.jsonObject else JsonObject(emptyMap())
    }

    /**
     * Returns true whenever post does not throw; every failure comes as an exception.
     */
    suspend fun upgradeDevice(did: String): Boolean {
        val body = buildJsonObject {
            put("did", did)
            put("platform", "android")
        }
        post("/home/devupgrade", body)
        return true
    }

    /** Devices and homes/rooms: see [DeviceListLoader]. */
    suspend fun loadDevices(homes: List<MIoTHomeInfo>?, refresh: Boolean): Map<String, MIoTDeviceInfo> =
        DeviceListLoader(this, homes, refresh).getDevices()

    /** Device records of [dids] (all of the account's devices when empty), keyed by did. */
    suspend fun fetchDeviceInfo(dids: List<String>): Map<String, MIoTDeviceInfo> {
        // "dids" is sent only when the list is non-empty. The records come from one request with
        // this limit.
        val body = buildJsonObject {
            put("limit", 200)
            put("get_split_device", true)
            if (dids.isNotEmpty()) putJsonArray("dids") { dids.forEach { add(it) } }
        }
        // A reply without a "result" object gives an empty map.
        val result = asJsonObject(post("/v2/home/device_list_page", body)["result"]) ?: return emptyMap()
        val devices = LinkedHashMap<String, MIoTDeviceInfo>()
        for (element in asJsonArray(result["list"]) ?: JsonArray(emptyList())) {
            val item = element.jsonObject
            // Devices without a did are skipped; a repeated did keeps the last record.
            val did = stringOf(item["did"]) ?: continue
            val model = stringOf(item["model"]) ?: ""
            val extra = asJsonObject(item["extra"])
            val owner = asJsonObject(item["owner"])
            // spec_type fills urn and pid fills connectType. The owner fields come from "owner",
            // and the version and platform fields from "extra". The manufacturer is the model text
            // before the first '.', so "vendor.lamp.a1" gives "vendor", and a model without a dot
            // is kept whole.
            devices[did] = MIoTDeviceInfo(
                did = did,
                name = stringOf(item["name"]) ?: "",
                uid = stringOf(item["uid"]) ?: "",
                urn = stringOf(item["spec_type"]) ?: "",
                model = model,
                manufacturer = model.substringBefore('.'),
                connectType = item["pid"]?.let { intOf(it) } ?: 0,
                token = stringOf(item["token"]),
                online = item["isOnline"]?.jsonPrimitive?.booleanOrNull ?: false,
                voiceCtrl = item["voice_ctrl"]?.let { intOf(it) } ?: 0,
                orderTime = item["orderTime"]?.let { intOf(it) } ?: 0,
                rssi = item["rssi"]?.let { intOf(it) },
                localIp = stringOf(item["localip"]),
                ssid = stringOf(item["ssid"]),
                bssid = stringOf(item["bssid"]),
                icon = stringOf(item["icon"]),
                parentId = stringOf(item["parent_id"]),
                ownerId = owner?.let { stringOf(it["userid"]) },
                ownerNickname = owner?.let { stringOf(it["nickname"]) },
                fwVersion = extra?.let { stringOf(it["fw_version"]) },
                mcuVersion = extra?.let { stringOf(it["mcu_version"]) },
                platform = extra?.let { stringOf(it["platform"]) },
            )
        }
        return devices
    }

    private fun stringOf(element: JsonElement?): String? {
        // Null for a null element or JSON null. An object or array throws in jsonPrimitive.
        return element?.jsonPrimitive?.contentOrNull
    }

    private fun longOf(element: JsonElement): Long? {
        // Parses both JSON numbers and quoted digits. Fractions or text give null.
        return (element).jsonPrimitive.longOrNull
    }

    private fun intOf(element: JsonElement): Int? {
        // Like longOf, but null as well when the number does not fit in an Int.
        return (element).jsonPrimitive.intOrNull
    }

    companion object {
        /** The Mijia cloud; a setting may point it elsewhere. Other regions use `<code>.<host>`. */
        @Volatile var baseUrl = "https://api.mijia.tech"

        /**
         * Everything after the first "://". When there is no scheme, the whole string is returned.
         */
        val baseHost: String get() = baseUrl.substringAfter("://")
    }
}
