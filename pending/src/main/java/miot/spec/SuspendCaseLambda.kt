/*
 * Runs one of many suspend blocks chosen by caseId, each of which casts the stored receiver and
 * argument (and sometimes the invoke parameter) to the types it needs. Most cases either post a
 * JSON body through MiotHttpClient and turn the response into a result, or collect a flow or
 * channel. Other cases run timers or loops that keep a state holder updated until the coroutine is
 * cancelled. A wrong caseId for the stored objects shows up as a ClassCastException at the first
 * cast.
 */
package miot.spec

import android.os.Build
import android.util.Log
import api.ApiException
import calls.ActiveCall
import com.lorlarix.osbot.ota.model.VersionInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTActionParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTFirmwareUpdateInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTGetPropertyParam
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTManualSceneInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSetPropertyParam
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.FlowCollectorAdapter
import com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel
import app.browser.CredentialManager
import app.browser.CredentialRequest
import events.ItemsEvent
import events.ItemsEventBus
import flows.ValueCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import log.LogUtils
import app.auth2.MiotHttpClient
import app.ota.OtaManager
import app.permission.PermissionRequest
import progress.OtaCollectors
import tasks.SuspendCaseBlock
import app.update2.UpdateAvailable
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

/**
 * Several suspend blocks sharing one class; [caseId] selects the block that runs.
 */
class SuspendCaseLambda(
    val receiver: Any?,
    val argument: Any?,
    val caseId: Int,
) : suspend (Any?) -> Any? {

    /**
     * Leaves receiver null, so only cases that read just the argument or the invoke parameter can
     * use this constructor.
     */
    constructor(argument: Any?, caseId: Int) : this(null, argument, caseId)

    /**
     * Fixes caseId to 12, which collects the view model's events into an adapter built from the
     * action.
     */
    constructor(viewModel: ChatViewModel, action: sd.f_2) : this(viewModel, action, 12)

    /**
     * Stores the state as the receiver and the text as the argument, matching how case 17 reads
     * them.
     */
    constructor(text: String, state: m0.v0_2) : this(state, text, 17)

    /**
     * The result depends on the case: a network result, a Boolean, a list or map, or Unit. The
     * scope parameter is read only by cases that cast it, and the others ignore it.
     */
    override suspend fun invoke(scope: Any?): Any? {
        return when (caseId) {
            // Returns whatever connect returns for the SSID-like string argument.
            0 -> (receiver as WifiConnector).connect(argument as String)
            1 -> {
                u.l0_2.g(scope as o1.f0, e0.j0_2(argument as a0.b_2, null, 2))
                Unit
            }
            2 -> {
                u.b2_2.d(scope as o1.f0, null, null, e0.d1_2(argument as sd.a_2, 3))
                Unit
            }
            3 -> {
                val state = argument as j0.z5_2
                u.b2_2.d(scope as o1.f0, null, j0.x5_2(state, null, 0), j0.v5_2(state, 1))
                Unit
            }
            4 -> {
                val data = receiver as j0.e6_2? ?: return Unit
                // Maps the duration kind to milliseconds. Indefinite becomes Long.MAX_VALUE, so
                // the delay below lasts until cancellation.
                val millis = when (data.a.b) {
                    j0.a6_2.Indefinite -> Long.MAX_VALUE
                    j0.a6_2.Long -> 10000L
                    j0.a6_2.Short -> 4000L
                }
                val manager = argument as u1.f_2?
                val timeout = if (manager != null) {
                    val accessibilityManager = (manager as u1.h_2).a
                    // The bound keeps millis.toInt() from overflowing, and the
                    // accessibility-recommended timeout API is called only on API 29 and above.
                    // For example, Short passes 4000 and waits for whatever value comes back.
                    if (millis < 2147483647L && Build.VERSION.SDK_INT >= 29) {
                        // Let accessibility settings extend the display time
                        val recommended = u1.z0_2.a.a(accessibilityManager, millis.toInt(), 3)
                        // A recommendation of Int.MAX_VALUE means no limit, so it widens to
                        // Long.MAX_VALUE instead of about 24.8 days.
                        if (recommended != Int.MAX_VALUE) recommended.toLong() else Long.MAX_VALUE
                    } else {
                        millis
                    }
                } else {
                    millis
                }
                delay(timeout)
                val continuation = data.b
                // The continuation is resumed with Dismissed only when v() returns true. Otherwise
                // the timer ends without touching it.
                if (continuation.v()) {
                    continuation.resumeWith(Result.success(j0.p6_2.Dismissed))
                }
                Unit
            }
            5 -> {
                val client = receiver as MiotHttpClient
                val param = argument as MIoTActionParam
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
                val response = client.post("/v2/miotspec/action", body)
                // If the response has no usable "result" object, an empty JsonObject is returned
                // instead of null.
                client.asJsonObject(response["result"]) ?: JsonObject(emptyMap())
            }
            6 -> {
                val client = receiver as MiotHttpClient
                @Suppress("UNCHECKED_CAST")
                val dids = argument as List<String>
                val body = buildJsonObject {
                    put("platform", "android")
                    putJsonArray("did_list") {
                        for (did in dids) {
                            addJsonObject { put("did", did) }
                        }
                    }
                }
                // Each device id becomes its own {"did": ...} object in did_list, so an empty list
                // sends an empty array.
                val response = client.post("/v2/device/multi_check_ota_ver", body)
                val result = client.asJsonObject(response["result"])
                    ?: throw ApiException("Invalid firmware check response", false)
                val list = client.asJsonArray(result["list"]) ?: return emptyList<MIoTFirmwareUpdateInfo>()
                val updates = ArrayList<MIoTFirmwareUpdateInfo>()
                for (element in list) {
                    val item = element.jsonObject
                    // Entries without a did are skipped rather than failing the whole check.
                    val did = item["did"]?.jsonPrimitive?.contentOrNull ?: continue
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
                    // Counts as updating if either the flag is true or the status is "installing".
                    // For example, {"did":"a","ota_status":"installing"} gives isLatest true (the
                    // default) and isUpdating true.
                    val isUpdating = updating || otaStatus == "installing"
                    updates.add(
                        MIoTFirmwareUpdateInfo(
                            did, isLatest, isUpdating, currentVersion, latestVersion, changeLog, otaProgress,
                            otaStatus, timeoutTime, uploadTime, otaType,
                        )
                    )
                }
                // Keeps the server's order and drops only the entries without a did.
                updates
            }
            7 -> {
                val client = receiver as MiotHttpClient
                @Suppress("UNCHECKED_CAST")
                val params = argument as ArrayList<MIoTGetPropertyParam>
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
                val response = client.post("/v2/miotspec/prop/get", body)
                // Returns the raw result array, or an empty one when it is absent.
                client.asJsonArray(response["result"]) ?: JsonArray(emptyList())
            }
            8 -> {
                // LinkedHashMap keeps the order of the device map returned by case 9 of
                // SuspendCaseBlock.
                val sharedDevices = LinkedHashMap<String, Pair<Any, Any>>()
                try {
                    val client = argument as MiotHttpClient
                    @Suppress("UNCHECKED_CAST")
                    val devices = withContext(de.q0_2.c, SuspendCaseBlock(client, emptyList<Any?>(), null, 9))
                        as Map<String, MIoTDeviceInfo>
                    for ((key, value) in devices) {
                        val ownerId = value.ownerId
                        val ownerNickname = value.ownerNickname
                        // Only devices that have both owner id and owner nickname are recorded, as
                        // (ownerId, ownerNickname).
                        if (ownerId != null && ownerNickname != null) {
                            sharedDevices[key] = Pair(ownerId, ownerNickname)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is logged and swallowed, so the caller gets the entries
                    // gathered before the failure, possibly none.
                    LogUtils.log("Failed to get separated shared devices: ", e.message, "MIoTHttpClient")
                }
                sharedDevices
            }
            9 -> {
                val client = receiver as MiotHttpClient
                val info = argument as MIoTManualSceneInfo
                val body = buildJsonObject {
                    put("owner_uid", info.uid)
                    put("scene_id", info.sceneId)
                    put("scene_type", 2)
                    // home_id is sent only when non-empty and room_id only when non-null, so blank
                    // values never reach the body.
                    if (info.homeId.length > 0) {
                        put("home_id", info.homeId)
                    }
                    val roomId = info.roomId
                    if (roomId != null) {
                        put("room_id", roomId)
                    }
                }
                val response = client.post("/appgateway/miot/appsceneservice/AppSceneService/NewRunScene", body)
                // Success means only that the response has a "result" key. Its content is not
                // inspected.
                response["result"] != null
            }
            10 -> {
                val client = receiver as MiotHttpClient
                val param = argument as MIoTSetPropertyParam
                val body = buildJsonObject {
                    putJsonArray("params") {
                        addJsonObject {
                            put("did", param.did)
                            put("siid", param.siid)
                            put("piid", param.piid)
                            val value = param.value
                            // A null value leaves the "value" key out of the body entirely.
                            if (value != null) {
                                put("value", value)
                            }
                        }
                    }
                }
                val response = client.post("/v2/miotspec/prop/set", body)
                val results = client.asJsonArray(response["result"])
                // Only the first result element is returned; an absent or empty array gives an
                // empty JsonObject.
                val first = (results ?: JsonArray(emptyList())).firstOrNull()
                if (first != null) first.jsonObject else JsonObject(emptyMap())
            }
            11 -> {
                val client = receiver as MiotHttpClient
                val body = buildJsonObject {
                    put("did", argument as String)
                    put("platform", "android")
                }
                client.post("/home/devupgrade", body)
                // Returns true once post completes, and exceptions from post propagate to the
                // caller.
                true
            }
            // Suspends for as long as the events flow keeps collecting.
            12 -> (receiver as ChatViewModel).events.collect(FlowCollectorAdapter(argument as sd.f_2))
            // Suspends for as long as stateUpdates keeps collecting, passing values to the state
            // through ValueCollector mode 2.
            13 -> (receiver as ChatViewModel).stateUpdates.collect(ValueCollector(2, argument as m0.v0_2))
            14 -> {
                // Failures while saving are logged and not rethrown, so this case always completes
                // with Unit.
                try {
                    val viewModel = receiver as ChatViewModel
                    viewModel.repository.toolCalls.save(argument as ArrayList<*>, viewModel.conversationId)
                } catch (e: Exception) {
                    Log.e("ChatViewModel", "Failed to persist cancelled tools on error", e)
                }
                Unit
            }
            // Collects launcher events into a ValueCollector in mode 3.
            15 -> (receiver as ChatViewModel).launcherEvents.collect(ValueCollector(3, argument as c.l_2))
            16 -> {
                (receiver as ge.g_2).collect(m0.h2_2(argument as m0.h1_2, 1))
                Unit
            }
            17 -> {
                val stateReceiver = receiver as m0.v0_2
                // Blank or whitespace-only text does nothing and leaves the state unchanged.
                if ((argument as String).isBlank()) {
                    return Unit
                }
                // Sets the state to true for 600 ms and then back to false.
                stateReceiver.setValue(true)
                delay(600L)
                stateReceiver.setValue(false)
                Unit
            }
            18 -> {
                (receiver as ItemsEventBus).events.emit(ItemsEvent("", argument as List<*>))
                Unit
            }
            19 -> {
                try {
                    val manager = receiver as CredentialManager
                    // Loops without end, pushing each received request into the state holder. It
                    // stops only when receive or setValue throws.
                    while (true) {
                        val request = manager.requests.receive() as CredentialRequest
                        Log.d("CredentialDialogHost", "Received credential request for: " + request.target)
                        (argument as m0.v0_2).setValue(request)
                    }
                } catch (e: Exception) {
                    // The exception, including any cancellation exception, is logged and the block
                    // returns Unit.
                    Log.e("CredentialDialogHost", "Error receiving credential request", e)
                }
                Unit
            }
            20 -> {
                w4.q_2.f(argument as List<*>, scope as q3.p_2)
                Unit
            }
            21 -> {
                val actor = argument as e5.i_2
                val remaining = actor.o as AtomicInteger
                // Throws IllegalStateException if the counter is not positive on entry.
                check(remaining.get() > 0)
                // Each pass checks that the actor's scope is still active, takes one message from
                // actor.n and hands it to the consume function. The loop exits when the
                // decremented counter reaches zero, so a counter of 3 that nothing else raises
                // consumes three messages.
                do {
                    (actor.l as CoroutineScope).coroutineContext.ensureActive()
                    @Suppress("UNCHECKED_CAST")
                    val consume = actor.m as suspend (Any?) -> Any?
                    val message = (actor.n as fe.g_2).j()
                    consume(message)
                } while (remaining.decrementAndGet() != 0)
                Unit
            }
            22 -> {
                // Forwards the stored argument to the stored function and returns its result
                // unchanged.
                @Suppress("UNCHECKED_CAST")
                val block = receiver as suspend (Any?) -> Any?
                block(argument)
            }
            23 -> {
                val popup = argument as r2.q_2
                val coroutineScope = scope as CoroutineScope
                while (coroutineScope.isActive) {
                    // Throws ClassCastException whenever the context holds the element keyed by
                    // u1.o1_2.k.
                    if (coroutineContext[u1.o1_2.k] != null) {
                        throw ClassCastException()
                    }
                    m0.p_2.D(coroutineContext).k(r2.b_2.m)
                    // Re-layout when the view moved on screen
                    val location = popup.J
                    // The old coordinates are copied first because getLocationOnScreen overwrites
                    // the same array, which then holds the new position for the next pass.
                    val x = location[0]
                    val y = location[1]
                    popup.v.getLocationOnScreen(location)
                    if (x != location[0] || y != location[1]) {
                        popup.k()
                    }
                }
                Unit
            }
            24 -> {
                val otaManager = receiver as OtaManager
                val info = (argument as UpdateAvailable).versionInfo
                // Runs SuspendCaseBlock case 14 for the version in the update event and collects
                // it with the update collector.
                a5.i_2(SuspendCaseBlock(otaManager, info, null, 14)).collect(OtaCollectors.forUpdate)
                Unit
            }
            25 -> {
                val otaManager = receiver as OtaManager
                val info = argument as VersionInfo
                // Same flow as case 24, but for a VersionInfo given directly and with the version
                // collector.
                a5.i_2(SuspendCaseBlock(otaManager, info, null, 14)).collect(OtaCollectors.forVersion)
                Unit
            }
            26 -> {
                val coroutineScope = scope as CoroutineScope
                // Never returns normally and ends only by cancellation or an exception.
                while (true) {
                    val scale = s.d_2.m(coroutineScope.coroutineContext)
                    m0.p_2.D(coroutineContext).k(j0.u3_2(argument as s.d1_2, scale, 3))
                }
            }
            27 -> {
                // Suspends until a result arrives on the channel, then casts it to Boolean, logs
                // it and returns it.
                val granted = (receiver as PermissionRequest).results.receive() as Boolean
                Log.d(
                    "PermissionManager",
                    "Permission result: " + (argument as String) + " -> " + (if (granted) "granted" else "denied")
                )
                granted
            }
            28 -> {
                val state = scope as m0.h1_2
                val call = argument as ActiveCall
                // Updates the state with the elapsed whole seconds every second until cancelled.
                // Integer division truncates, so 2500 ms since start gives 2.
                while (true) {
                    state.setValue((System.currentTimeMillis() - call.startTimeMillis) / 1000)
                    delay(1000L)
                }
            }
            else -> {
                (receiver as CallRecordsViewModel).repository.deleteRecord(argument as String)
                Unit
            }
        }
    }
}
