/*
 * Downloads a miot-spec-v2 index of device or service types, then fetches every listed type at the
 * same time and builds a map from short type name to its description and member names. invoke
 * picks the path by kind. Both paths fetch the index, read its "types" array of colon-separated
 * URN strings, start one SpecTypeFetch per URN in the caller's scope, wait for all of them, then
 * parse each returned text.
 */
package miot.spec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SpecFetcher(
    private val client: SpecTypeLoader,
    private val kind: Int,
) {
    /**
     * Re-read from the client on every access; if boolText is not a Json instance, the cast throws
     * ClassCastException.
     */
    private val parser get() = client.boolText as Json

    /**
     * Only kind 0 selects devices; every other value, negatives included, selects services, so the
     * result is one of two map types or null.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> fetchDeviceInfo(scope)
        else -> fetchServiceInfo(scope)
    }

    private suspend fun fetchDeviceInfo(scope: CoroutineScope): Map<String, DeviceTypeInfo>? {
        val json = client.fetchText("${SpecStdLib.specUrl}/miot-spec-v2/spec/devices") ?: return null
        val types = parser.parseToJsonElement(json).jsonObject["types"] ?: return null
        // JSON nulls in the array give a null content and are dropped.
        val typeUrls = types.jsonArray.mapNotNull { it.jsonPrimitive.contentOrNull }

        // All requests are started before any is awaited; awaitAll rethrows the first failure.
        val results = typeUrls.map { url ->
            scope.async { SpecTypeFetch(url, client, kind).fetch() }
        }.awaitAll()

        return buildMap {
            // A null text skips that type, so a failed download is left out of the map.
            results.forEach { (url, text) ->
                if (text == null) return@forEach
                val obj = parser.parseToJsonElement(text).jsonObject
                val description = obj["description"]?.let {
                    it.jsonPrimitive.contentOrNull
                }.orEmpty()
                // device-information is removed from the required list only; optional services
                // keep every entry.
                val required = readNameList(obj, "required-services")
                    .filterNot { it == "device-information" }
                val optional = readNameList(obj, "optional-services")

                // For "urn:miot-spec-v2:device:light:0000A001", index 3 gives "light". A URN with
                // fewer than four segments is skipped, and put lets a later duplicate name
                // overwrite an earlier one.
                val name = url.split(":").getOrNull(3) ?: return@forEach
                put(
                    name,
                    DeviceTypeInfo(mapOf("en" to description), required, optional)
                )
            }
        }
    }

    private suspend fun fetchServiceInfo(scope: CoroutineScope): Map<String, ServiceTypeInfo>? {
        val json = client.fetchText("${SpecStdLib.specUrl}/miot-spec-v2/spec/services") ?: return null
        val types = parser.parseToJsonElement(json).jsonObject["types"] ?: return null
        val typeUrls = types.jsonArray.mapNotNull { it.jsonPrimitive.contentOrNull }

        val results = typeUrls.map { url ->
            scope.async { SpecTypeFetch(url, client, kind).fetch() }
        }.awaitAll()

        return buildMap {
            results.forEach { (url, text) ->
                if (text == null) return@forEach
                // The description is stored only under "en" and becomes an empty string when it is
                // missing.
                val obj = parser.parseToJsonElement(text).jsonObject
                val description = obj["description"]?.let {
                    it.jsonPrimitive.contentOrNull
                }.orEmpty()

                val name = url.split(":").getOrNull(3) ?: return@forEach
                put(
                    name, ServiceTypeInfo(
                        mapOf("en" to description),
                        readNameList(obj, "required-properties"),
                        readNameList(obj, "optional-properties"),
                        readNameList(obj, "required-actions"),
                        readNameList(obj, "optional-actions"),
                        readNameList(obj, "required-events"),
                        readNameList(obj, "optional-events"),
                    )
                )
            }
        }
    }

    // Takes the fourth ':'-separated segment of each entry; a missing key yields an empty list.
    private fun readNameList(obj: JsonObject, key: String): List<String> =
        obj[key]?.jsonArray
            ?.mapNotNull { it.jsonPrimitive.contentOrNull?.split(":")?.getOrNull(3) }
            .orEmpty()
}
