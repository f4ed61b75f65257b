/*
 * Runs one of two SPEC download jobs as a suspend function of a coroutine scope. invoke casts the
 * untyped constructor inputs to what the chosen kind needs and returns that job's result. The
 * instance download yields a parsed device or null. The type refresh fetches two maps with
 * SpecFetcher, copies them into the loader, marks it loaded, writes a JSON snapshot to MIoTStorage
 * and reports success as a Boolean.
 */
package app.coroutine

import android.util.Log
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import miot.spec.DeviceTypeInfo
import miot.spec.MIoTSpecParser
import miot.spec.SpecFetcher
import miot.spec.SpecStdLib
import miot.spec.SpecTypeLoader
import miot.spec.ServiceTypeInfo
import app.storage.MIoTStorage

/**
 * Suspend blocks merged into one class; [kind] picks the block:
 * 14 downloads the SPEC instance of one device type (a = urn, b = the parser) and parses it;
 * 17 downloads the device and service type lists into the type class (a) and caches them.
 */
class SuspendWorker(private val a: Any?, private val b: Any?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    /**
     * Kind 14 needs b as its parser, so this form fits kind 17.
     */
    constructor(a: Any?, kind: Int) : this(a, null, kind)

    /**
     * Any kind other than 14 or 17 throws IllegalArgumentException. An input of the wrong type
     * fails its cast with ClassCastException.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        14 -> downloadInstance(a as String, b as MIoTSpecParser)
        17 -> refreshTypes(a as SpecTypeLoader, scope)
        else -> throw IllegalArgumentException("kind $kind")
    }

    /** Null when the request fails or the answer is not a SPEC. */
    private suspend fun downloadInstance(urn: String, parser: MIoTSpecParser): MIoTSpecDevice? = try {
        val response = parser.client.get("${SpecStdLib.specUrl}/miot-spec-v2/instance") { parameter("type", urn) }
        // A non-success status returns null without parsing. A successful body goes to
        // parser.parseDevice, and its result is returned as it is.
        if (response.status.isSuccess()) parser.parseDevice(urn, response.bodyAsText()) else null
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that the catch-all below does not swallow coroutine
        // cancellation.
        throw e
    } catch (e: Exception) {
        Log.w("MIoTSpecParser", "SPEC download failed: $urn, ${e.message}")
        null
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun refreshTypes(loader: SpecTypeLoader, scope: CoroutineScope): Boolean {
        // A null from either fetch returns false before anything is cleared, so a failed refresh
        // keeps the types loaded earlier.
        val devices = SpecFetcher(loader, 0)(scope) as Map<String, DeviceTypeInfo>? ?: return false
        val services = SpecFetcher(loader, 1)(scope) as Map<String, ServiceTypeInfo>? ?: return false
        // Clearing before putAll drops the types that are missing from the new download instead of
        // keeping old entries.
        loader.deviceTypes.clear()
        loader.deviceTypes.putAll(devices)
        loader.translations.clear()
        loader.translations.putAll(services)
        loader.loaded = true
        fun names(list: List<*>) = JsonArray(list.map { JsonPrimitive(it as String) })
        fun texts(map: Map<*, *>) = JsonObject(map.entries.associate { (k, v) -> k as String to JsonPrimitive(v as String) })
        // Stored in the layout loadSpecTypes reads back.
        (loader.contextOrStore as MIoTStorage).saveJsonObject("spec_types", buildJsonObject {
            // The timestamp is stored in epoch seconds: 12,345 ms is stored as 12.
            put("ts", System.currentTimeMillis() / 1000)
            put("devices", JsonObject(devices.mapValues { (_, d) ->
                JsonObject(mapOf("description" to texts(d.description), "requiredServices" to names(d.requiredServices), "optionalServices" to names(d.optionalServices)))
            }))
            put("services", JsonObject(services.mapValues { (_, s) ->
                JsonObject(mapOf("description" to texts(s.description), "requiredProperties" to names(s.requiredProperties),
                    "optionalProperties" to names(s.optionalProperties), "requiredActions" to names(s.requiredActions),
                    "optionalActions" to names(s.optionalActions), "requiredEvents" to names(s.requiredEvents),
                    "optionalEvents" to names(s.optionalEvents)))
            }))
        })
        Log.d("MIoTSpecTypeClass", "Loaded spec types from the SPEC site")
        // Returns true only after both fetches succeeded and the snapshot was saved.
        return true
    }
}
