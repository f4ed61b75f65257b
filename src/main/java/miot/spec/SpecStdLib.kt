/*
 * Builds a dictionary of localized names for device types, services, properties, events, actions
 * and property values, keeping it in six public maps. loadStdLib first tries a cached copy stamped
 * with a time in epoch seconds. If that copy is missing or stale, fetchRemote downloads seven
 * std_ex files, one value-normalization list and two template lists, then merges them per category
 * with mergeJson. applyData replaces all six maps together from either source, and localize reads
 * them. The loaded flag and the maps are the state these methods share, and specUrl and cdnUrl
 * decide where every request goes.
 */
package miot.spec

import android.util.Log
import app.storage.MIoTStorage
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * SpecStdLib — loads a standard library of localized names for devices,
 * services, properties, events, actions and property-value descriptions
 * from remote spec services. Results are cached for 14 days via [MIoTStorage].
 *
 * When the user's language is absent from a loaded entry, [localize]
 * falls back to "zh-Hans".
 */
class SpecStdLib(
    val cache: MIoTStorage,
    private val lang: String,
    private val httpClient: HttpClient
) {
    private val json = Json(builderAction = EngineConfigurator.jsonConfigB)

    /**
     * Set only after a fresh cache hit or a download with at least one non-empty category, and
     * checked first in loadStdLib, so later calls make no cache read or request.
     */
    var loaded: Boolean = false

    // Each map: key -> {lang -> name}
    var devices = LinkedHashMap<String, Map<String, String>>()
        /**
         * Each setter is private because only applyData replaces these maps, always with a new map
         * object, so a reference read earlier keeps its old contents.
         */
        private set

    var services = LinkedHashMap<String, Map<String, String>>()
        private set

    var properties = LinkedHashMap<String, Map<String, String>>()
        private set

    var events = LinkedHashMap<String, Map<String, String>>()
        private set

    var actions = LinkedHashMap<String, Map<String, String>>()
        private set

    /**
     * Keys here take the form "urn|proName|normalization" built in fetchNormalizations, and each
     * holds a "zh-Hans" description and an "en" entry with the normalization text.
     */
    var values = LinkedHashMap<String, Map<String, String>>()
        private set

    companion object {
        private const val TAG = "MIoTSpecStdLib"

        private val LANG_KEYS = listOf(
            "zh-Hans", "zh-Hant", "en", "de", "fr", "ru", "es"
        )

        private const val CACHE_KEY_STD_LIB = "spec_std_lib"

        /**
         * 24 * 60 * 60 * 14 = 1,209,600 seconds, compared with an age also measured in seconds.
         */
        private const val FOURTEEN_DAYS_SECONDS = 24 * 60 * 60 * 14L

        /** Base URLs of the SPEC site and of the CDN holding the std_ex files (settings). */
        @Volatile var specUrl = "https://miot-spec.org"
        @Volatile var cdnUrl = "https://cdn.cnbj1.fds.api.mi-img.com"
    }

    /**
     * Load the standard library. If a valid cache exists (< 14 days) it is
     * used; otherwise the CDN is queried.
     */
    suspend fun loadStdLib() {
        if (loaded) return

        // 1. Try cache
        val cached = cache.read(CACHE_KEY_STD_LIB)
        if (cached != null) {
            // A missing or non-numeric ts becomes 0, so the age equals the whole epoch time and
            // the cached copy is always treated as stale.
            val ts = cached["ts"]?.let { it.jsonPrimitive.longOrNull } ?: 0L
            val now = System.currentTimeMillis() / 1000
            // For example, a ts of now - 86,400 gives an age of one day and the cache is used,
            // while now - 1,300,000 is older than 1,209,600 and leads to a download.
            if (now - ts < FOURTEEN_DAYS_SECONDS) {
                // A fresh entry without "data" falls through to the download below instead of
                // returning.
                val data = cached["data"]?.let { it.jsonObject }
                if (data != null) {
                    applyData(data)
                    loaded = true
                    Log.d(TAG, "Loaded spec std lib from cache")
                    return
                }
            }
        }

        // 2. Fetch from CDN
        val cacheData = fetchRemote()
        // When every fetch failed the maps are all empty; that result is applied but neither
        // cached nor marked as loaded, so a later call tries the network again.
        applyData(cacheData)
        if (cacheData.values.all { it.jsonObject.isEmpty() }) return
        loaded = true
        // The stored ts uses the same seconds unit that the cache check divides by 1000 to get.
        cache.saveJsonObject(CACHE_KEY_STD_LIB, buildJsonObject {
            put("ts", JsonPrimitive(System.currentTimeMillis() / 1000))
            put("data", cacheData)
        })
        Log.d(TAG, "Loaded spec std lib from CDN")
    }

    /** Downloads and merges the std_ex files, the value normalizations and the templates. */
    suspend fun fetchRemote(): JsonObject {
        // All ten requests run one after another on the IO dispatcher, and each one that fails is
        // simply left out of the merge.
        return withContext(Dispatchers.IO) {
            var mergedDevices = JsonObject(emptyMap())
            var mergedServices = JsonObject(emptyMap())
            var mergedProperties = JsonObject(emptyMap())
            var mergedEvents = JsonObject(emptyMap())
            var mergedActions = JsonObject(emptyMap())
            var mergedValues = JsonObject(emptyMap())

            // Fetch std_ex for supported languages
            for (langKey in LANG_KEYS) {
                // Merging the same key from several language files joins the inner objects, so
                // {"a":{"en":"X"}} followed by {"a":{"de":"Y"}} gives {"a":{"en":"X","de":"Y"}}.
                val raw = fetchStdEx(langKey) ?: continue
                raw["devices"]?.let { mergedDevices = mergeJson(mergedDevices, it.jsonObject) }
                raw["services"]?.let { mergedServices = mergeJson(mergedServices, it.jsonObject) }
                raw["properties"]?.let { mergedProperties = mergeJson(mergedProperties, it.jsonObject) }
                raw["events"]?.let { mergedEvents = mergeJson(mergedEvents, it.jsonObject) }
                raw["actions"]?.let { mergedActions = mergeJson(mergedActions, it.jsonObject) }
            }

            // Fetch normalizations
            val normalizations = fetchNormalizations()
            if (normalizations != null) {
                mergedValues = mergeJson(mergedValues, normalizations)
            }

            // Fetch templates
            val templateZh = fetchTemplate("zh-hans")
            if (templateZh != null) {
                mergedDevices = mergeJson(mergedDevices, templateZh)
            }
            val templateEn = fetchTemplate("en")
            if (templateEn != null) {
                mergedDevices = mergeJson(mergedDevices, templateEn)
            }

            // Merged data as {key -> {lang -> name}} maps
            val devices = toStringMaps(mergedDevices)
            val services = toStringMaps(mergedServices)
            val properties = toStringMaps(mergedProperties)
            val events = toStringMaps(mergedEvents)
            val actions = toStringMaps(mergedActions)
            val values = toStringMaps(mergedValues)

            // This round trip leaves only string primitives in the shape applyData reads, so
            // downloaded and cached data go through the same conversion.
            buildJsonObject {
                put("devices", JsonObject(devices.mapValues { JsonObject(it.value.mapValues { v -> JsonPrimitive(v.value) }) }))
                put("services", JsonObject(services.mapValues { JsonObject(it.value.mapValues { v -> JsonPrimitive(v.value) }) }))
                put("properties", JsonObject(properties.mapValues { JsonObject(it.value.mapValues { v -> JsonPrimitive(v.value) }) }))
                put("events", JsonObject(events.mapValues { JsonObject(it.value.mapValues { v -> JsonPrimitive(v.value) }) }))
                put("actions", JsonObject(actions.mapValues { JsonObject(it.value.mapValues { v -> JsonPrimitive(v.value) }) }))
                put("values", JsonObject(values.mapValues { JsonObject(it.value.mapValues { v -> JsonPrimitive(v.value) }) }))
            }
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private suspend fun fetchStdEx(lang: String): JsonObject? {
        val url = "$cdnUrl/res-conf/xiaomi-home/std_ex_${lang}.json"
        val body = httpGet(url) ?: return null
        return try {
            // A body that fails to parse, or whose root is not an object, gives null, and
            // fetchRemote then skips that language.
            json.parseToJsonElement(body).jsonObject
        } catch (_: Exception) {
            null
        }
    }

    private suspend fun fetchNormalizations(): JsonObject? {
        val url = "$specUrl/miot-spec-v2/normalization/list/property_value"
        val body = httpGet(url) ?: return null
        val root = try {
            json.parseToJsonElement(body).jsonObject
        } catch (_: Exception) {
            return null
        }
        val result = root["result"] ?: return null
        val merged = mutableMapOf<String, JsonElement>()
        for (element in result.jsonArray) {
            val item = element.jsonObject
            // JsonNull is itself a JsonPrimitive, so this check turns an explicit null into a
            // skipped item, just as a missing field is skipped; all four fields must be present.
            val normalization = item["normalization"]?.let { it.jsonPrimitive }
                ?.let { if (it is JsonNull) null else it.content } ?: continue
            val description = item["description"]?.let { it.jsonPrimitive }
                ?.let { if (it is JsonNull) null else it.content } ?: continue
            val proName = item["proName"]?.let { it.jsonPrimitive }
                ?.let { if (it is JsonNull) null else it.content } ?: continue
            val urn = item["urn"]?.let { it.jsonPrimitive }
                ?.let { if (it is JsonNull) null else it.content } ?: continue
            // With urn "u", proName "p" and normalization "n" the key is "u|p|n"; a later item
            // with the same three parts overwrites the earlier one.
            val key = "$urn|$proName|$normalization"
            merged[key] = buildJsonObject { put("zh-Hans", description); put("en", normalization) }
        }
        return JsonObject(merged)
    }

    private suspend fun fetchTemplate(lang: String): JsonObject? {
        val url = "$specUrl/miot-spec-v2/template/list/$lang"
        val body = httpGet(url) ?: return null
        val root = try {
            json.parseToJsonElement(body).jsonObject
        } catch (_: Exception) {
            return null
        }
        val result = root["result"] ?: return null
        val merged = mutableMapOf<String, JsonElement>()
        for (element in result.jsonArray) {
            val item = element.jsonObject
            val type = item["type"]?.let { it.jsonPrimitive }
                ?.let { if (it is JsonNull) null else it.content } ?: continue
            // Items without a description object, or without a type, are left out of the result.
            val descriptionJson = item["description"]?.let { it.jsonObject } ?: continue
            // Normalize lang keys
            val normalized = mutableMapOf<String, JsonElement>()
            for ((k, v) in descriptionJson) {
                normalized[k] = v
            }
            // zh_cn -> zh-Hans, zh_hk/zh_tw -> zh-Hant
            if (normalized.containsKey("zh_cn")) {
                normalized["zh-Hans"] = normalized["zh_cn"]!!
                normalized.remove("zh_cn")
            }
            if (normalized.containsKey("zh_hk")) {
                normalized["zh-Hant"] = normalized["zh_hk"]!!
                normalized.remove("zh_hk")
                normalized.remove("zh_tw")
            } else if (normalized.containsKey("zh_tw")) {
                normalized["zh-Hant"] = normalized["zh_tw"]!!
                normalized.remove("zh_tw")
            }
            // A later item with the same type replaces the earlier one completely.
            merged[type] = JsonObject(normalized)
        }
        return JsonObject(merged)
    }

    /**
     * Merges the given objects key by key into a new object. Where both the
     * earlier and the later value are JsonObjects, their entries are combined.
     */
    private fun mergeJson(vararg sources: JsonObject): JsonObject {
        val target = LinkedHashMap<String, JsonElement>()
        for (source in sources) {
            for ((key, value) in source) {
                val existing = target[key]
                // Merging goes only one level deep: inner entries with the same key are replaced
                // rather than merged, and when either side is not an object the later value
                // replaces the earlier.
                if (existing is JsonObject && value is JsonObject) {
                    val merged = mutableMapOf<String, JsonElement>()
                    merged.putAll(existing)
                    merged.putAll(value)
                    target[key] = JsonObject(merged)
                } else {
                    target[key] = value
                }
            }
        }
        return JsonObject(target)
    }

    /**
     * A non-2xx status or any exception other than cancellation, which is rethrown, gives null;
     * only exceptions are logged.
     */
    suspend fun httpGet(url: String): String? {
        return try {
            val response = httpClient.get(url)
            // isSuccess covers the status codes 200 through 299.
            if (response.status.isSuccess()) {
                response.bodyAsText()
            } else {
                null
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of reading it
            // as a failed request that gives null.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "HTTP GET failed: $url, ${e.message}")
            null
        }
    }

    /**
     * Public and used both for cached and downloaded data; a category missing from data becomes an
     * empty map rather than keeping its old contents.
     */
    fun applyData(data: JsonObject) {
        devices = toStringMaps(data["devices"]?.let { it.jsonObject })
        services = toStringMaps(data["services"]?.let { it.jsonObject })
        properties = toStringMaps(data["properties"]?.let { it.jsonObject })
        events = toStringMaps(data["events"]?.let { it.jsonObject })
        actions = toStringMaps(data["actions"]?.let { it.jsonObject })
        values = toStringMaps(data["values"]?.let { it.jsonObject })
    }

    /** Converts a JsonObject of {key -> {lang -> name}} into a Kotlin map. */
    private fun toStringMaps(obj: JsonObject?): LinkedHashMap<String, Map<String, String>> {
        if (obj == null) return LinkedHashMap()
        val result = LinkedHashMap<String, Map<String, String>>()
        for ((key, value) in obj) {
            val langMap = mutableMapOf<String, String>()
            for ((langKey, langValue) in value.jsonObject) {
                // A null name is stored as "", which localize returns as it is, without falling
                // back to "zh-Hans".
                langMap[langKey] = langValue.jsonPrimitive
                    .let { if (it is JsonNull) null else it.content } ?: ""
            }
            result[key] = langMap
        }
        return result
    }

    /** Looks up [key] in [map], preferring [lang] then "zh-Hans". */
    fun localize(key: String, map: Map<String, Map<String, String>>): String? {
        // With lang "de" and an entry {"zh-Hans":"A","en":"B"} the result is "A"; an unknown key,
        // or an entry with neither language, gives null.
        val langMap = map[key] ?: return null
        return langMap[lang] ?: langMap["zh-Hans"]
    }
}
