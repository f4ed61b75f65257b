package miot.spec

import android.content.Context
import android.util.Log
import app.callagent.SuspendTasks
import app.daldelix.SuspendTask
import app.chat.ui.ComposeUtils
import app.continuation.JsonFileFilter
import app.coroutine.SuspendWorker
import app.log.GeneralUtils
import app.devicefilter.DeviceFilterCoroutine
import app.size.buildJson
import app.timer.CommonUtils
import app.ixnetra.serializers.MIoTSpecTypeLevelHelper
import be.StringUtils
import be.TextUtils2
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecAction
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecEvent
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecProperty
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueListItem
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueRange
import de.CoroutineLauncher
import de.q0_2
import df.SpecFilter
import io.ktor.client.HttpClient
import java.io.File
import kb.CacheStore
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import te.JsonProvider
import te.JsonUtils

/**
 * SPEC parser.
 * 
 * Handles:
 * - Parsing SPEC JSON to data models
 * - Loading from cache files (miot_specs)
 * - Managing std lib and type class libraries
 * - Refreshing cached specs
 */
class MIoTSpecParser(
    context: Context,
    private val store: CacheStore,
    private val lang: String,
    private val client: HttpClient
) {
    private val specSource: JsonProvider = buildJson(EngineConfigurator.jsonConfigA)
    
    // Cache for parsed devices (urn -> MIoTSpecDevice)
    private val devices = mutableMapOf<String, MIoTSpecDevice>()
    
    // URN to name mapping
    private val names = mutableMapOf<String, String>()
    
    // Translation utilities
    private val translator = SpecTypeLoader(context, lang)
    private val filter = SpecFilter().apply { this.context = context; cache = mutableMapOf() }
    private val stdLib = SpecStdLib(this.store, lang, this.client)
    private val typeClass = SpecTypeLoader(this.store, this.client)
    
    private var loaded = false
    
    // ========== Library Loading ==========
    
    /**
     * Load standard library and type class.
     */
    suspend fun loadLibraries() {
        stdLib.loadStdLib()
        typeClass.loadSpecTypes()
        loaded = true
    }
    
    /**
     * Parse cached device SPEC from JSON file.
     */
    private suspend fun parseCachedDevice(urn: String): MIoTSpecDevice? {
        // Cache key is the URN with every ':' turned into '_', plus '_' and the language. For
        // example "urn:a:b:c" with "en" gives "urn_a_b_c_en". getDescription, refreshAll,
        // fetchDevice and saveDevice build the same name, so all of them must change together.
        val cacheFileName = ComposeUtils.concat3(TextUtils2.replace(urn, ":", "_"), "_", lang)
        val cachedData = store.read(cacheFileName) ?: return null
        
        // An entry with no ts, or a ts that is not a number, is treated like a missing entry
        // rather than a fresh one.
        val timestamp = cachedData["ts"]?.let { JsonUtils.asLong(JsonUtils.asPrimitive(it)) } ?: return null
        
        // Check cache expiration (14 days)
        val currentTime = System.currentTimeMillis() / 1000
        // Entries older than 14 days (1209600 s = 14 × 86400) count as a miss, so the caller
        // refetches. The stored ts is in seconds (see saveDevice). A ts later than now gives a
        // negative age and never expires.
        if (currentTime - timestamp > 1209600) {
            GeneralUtils.logDebug("SPEC cache expired for ", urn, "MIoTSpecParser")
            return null
        }
        
        val data = cachedData["data"] ?: return null
        val dataObj = JsonUtils.asObject(data)
        
        try {
            val description = dataObj["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val descriptionTrans = dataObj["description_trans"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content }
            // Prefer the name stored in the cache. saveDevice writes the URN-derived name, so a
            // reload gives the same value parseDevice would.
            val name = dataObj["name"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: extractTypeName(urn)
            
            val servicesArray = dataObj["services"]?.let { JsonUtils.asArray(it) } ?: JsonArray(emptyList())
            val services = servicesArray.mapNotNull { element ->
                parseService(JsonUtils.asObject(element), name)
            }
            
            return MIoTSpecDevice(
                urn = urn,
                name = name,
                description = description,
                descriptionTrans = descriptionTrans ?: (stdLib.localize(extractTypeTail(urn), stdLib.devices) ?: description),
                services = services
            )
        } catch (e: Exception) {
            // Any failure inside, including a non-numeric value-range entry, discards the whole
            // cached device and returns null.
            CommonUtils.logError("Error parsing cached SPEC: ", e.message, "MIoTSpecParser", e)
            return null
        }
    }
    
    /**
     * Parse SPEC JSON response into device model.
     */
    fun parseDevice(urn: String, json: String): MIoTSpecDevice? {
        try {
            val rootElement = specSource.parse(json)
            val rootObj = JsonUtils.asObject(rootElement)
            
            val description = rootObj["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val descriptionTrans = rootObj["description_trans"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content }
            // The name always comes from the URN; a "name" field in fresh JSON is ignored.
            val name = extractTypeName(urn)
            
            val servicesArray = rootObj["services"]?.let { JsonUtils.asArray(it) } ?: JsonArray(emptyList())
            val services = servicesArray.mapNotNull { element ->
                parseService(JsonUtils.asObject(element), name)
            }
            
            return MIoTSpecDevice(
                urn = urn,
                name = name,
                description = description,
                descriptionTrans = descriptionTrans ?: (stdLib.localize(extractTypeTail(urn), stdLib.devices) ?: description),
                services = services
            )
        } catch (e: Exception) {
            CommonUtils.logError("Error parsing SPEC JSON: ", e.message, "MIoTSpecParser", e)
            return null
        }
    }
    
    /**
     * Extract short name from URN.
     */
    private fun extractTypeName(urn: String): String {
        // Takes the fourth ':' segment. For example "urn:miot-spec-v2:property:on:00000006" gives
        // "on". With fewer than four segments the whole input comes back unchanged, so an empty
        // type yields "".
        val parts = StringUtils.split(urn, ":")
        return if (parts.size >= 4) {
            parts[3]
        } else {
            urn
        }
    }
    
    /**
     * Extract the first five URN segments, used as the std lib lookup key.
     */
    private fun extractTypeTail(urn: String): String {
        val parts = StringUtils.split(urn, ":")
        // For example "urn:x:property:on:00000006:model:1" gives "urn:x:property:on:00000006".
        // Shorter URNs are used whole as the key.
        return if (parts.size >= 5) {
            parts.take(5).joinToString(":")
        } else {
            urn
        }
    }
    
    
    /**
     * Clear all caches and libraries, resetting to initial state.
     */
    suspend fun clearCaches() {
        // Drops the in-memory entries first, then the on-disk cache task, then both libraries.
        // Resetting the loaded flags lets the next loadIfNeeded reload them.
        devices.clear()
        names.clear()

        CoroutineLauncher.runOn(q0_2.c, SuspendTasks(this.store, null, 2))

        stdLib.devices.clear()
        stdLib.services.clear()
        stdLib.properties.clear()
        stdLib.events.clear()
        stdLib.actions.clear()
        stdLib.values.clear()
        stdLib.loaded = false
        Log.d("MIoTSpecStdLib", "Cleared and reset spec std lib")

        typeClass.deviceTypes.clear()
        typeClass.translations.clear()
        typeClass.loaded = false
        Log.d("MIoTSpecTypeClass", "Cleared and reset spec type class")

        loaded = false

        Log.d("MIoTSpecParser", "Cleared all spec caches (spec + stdLib + typeClass)")
    }
    
    /**
     * Load libraries if not already loaded.
     */
    suspend fun loadIfNeeded() {
        // refreshAll clears this flag before calling here to force a reload after the library
        // refresh.
        if (!loaded) {
            stdLib.loadStdLib()
            typeClass.loadSpecTypes()
            loaded = true
        }
    }
    
    /**
     * Get description for URN (simplified, no translation).
     */
    suspend fun getDescription(urn: String): String? {
        // Try to get from already parsed devices
        devices[urn]?.let { device ->
            return if (device.descriptionTrans.isNotEmpty()) device.descriptionTrans else device.description
        }
        
        // Try to get from cache
        val cacheFileName = ComposeUtils.concat3(TextUtils2.replace(urn, ":", "_"), "_", lang)
        // This path does not check ts, so an expired entry still answers. It returns null when
        // there is no entry or no description.
        val cachedData = store.read(cacheFileName)
        val dataObj = cachedData?.get("data")?.let { JsonUtils.asObject(it) }
        val transTrans = dataObj?.get("description_trans")?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content }
        val fallback = dataObj?.get("description")?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content }
        if (!transTrans.isNullOrEmpty()) return transTrans
        return fallback
    }
    
    /**
     * Parse service element from JSON.
     */
    private fun parseService(json: JsonObject, deviceName: String): MIoTSpecService? {
        // A service with no iid is dropped by mapNotNull in the callers, together with all its
        // properties, actions and events.
        val iid = json["iid"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) } ?: return null
        val type = json["type"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
        val description = json["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
        val name = extractTypeName(type)
        
        // Parse properties
        val propertiesArray = json["properties"]?.let { JsonUtils.asArray(it) } ?: JsonArray(emptyList())
        // Properties are parsed before actions and events because their in, out and arguments
        // lists are resolved against this list.
        val properties = propertiesArray.mapNotNull { element ->
            val propJson = JsonUtils.asObject(element)
            // Properties without an iid are skipped. So are actions and events without one, below.
            val propIid = propJson["iid"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) } ?: return@mapNotNull null
            val propType = propJson["type"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val propDesc = propJson["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            // A missing format defaults to "string".
            val format = propJson["format"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: "string"
            val access = propJson["access"]?.let { JsonUtils.asArray(it).mapNotNull { it2 -> JsonUtils.asPrimitive(it2).takeUnless { prim -> prim is JsonNull }?.content } } ?: emptyList()
            val unit = propJson["unit"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content }
            val valueRange = propJson["value-range"]?.let { arr ->
                val valueArray = JsonUtils.asArray(arr)
                // Needs at least [min, max, step]; extra entries are ignored and a shorter array
                // gives no range. A non-numeric entry throws and fails the whole device parse.
                if (valueArray.size >= 3) {
                    MIoTSpecValueRange(
                        min = JsonUtils.asPrimitive(valueArray[0]).content.toDouble(),
                        max = JsonUtils.asPrimitive(valueArray[1]).content.toDouble(),
                        step = JsonUtils.asPrimitive(valueArray[2]).content.toDouble()
                    )
                } else null
            }
            val valueList = propJson["value-list"]?.let { arr ->
                JsonUtils.asArray(arr).mapNotNull { valueItem ->
                    val v = JsonUtils.asObject(valueItem)
                    val value = v["value"]?.let { JsonUtils.asPrimitive(it) }
                    val desc = v["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
                    if (value != null) {
                        // The item's description is used both as its name and as its description.
                        // saveDevice writes both back from the name.
                        MIoTSpecValueListItem(name = desc, value = value, description = desc)
                    } else null
                }
            }
            val propName = extractTypeName(propType)
            // A stored type_level wins; this is how cached specs skip the type class lookup.
            // Otherwise the level comes from the type class entry keyed by this service's short
            // name.
            val typeLevel = propJson["type_level"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
                ?.let { MIoTSpecTypeLevelHelper.fromValue(it) } ?: run {
                val sTypeClass = typeClass.translations[name]
                if (sTypeClass == null) {
                    MIoTSpecTypeLevel.UNKNOWN
                } else if (sTypeClass.requiredProperties.contains(propName)) {
                    MIoTSpecTypeLevel.REQUIRED
                } else if (sTypeClass.optionalProperties.contains(propName)) {
                    MIoTSpecTypeLevel.OPTIONAL
                } else {
                    MIoTSpecTypeLevel.UNKNOWN
                }
            }
            val urnParts = StringUtils.split(propType, ":")
            // An explicit flag wins. Otherwise the type is proprietary when its second segment is
            // anything other than "miot-spec-v2". A type with no ':' counts as not proprietary.
            val proprietary: Boolean = propJson["proprietary"]?.let { JsonUtils.asPrimitive(it).booleanOrNull }
                ?: (urnParts.size > 1 && urnParts[1] != "miot-spec-v2")
            // Without a stored flag, filter rules are matched as "serviceIid.propIid" or
            // "serviceIid.*". For example service 2, property 3 matches "2.3" or "2.*". No rules
            // means false.
            val needFilter = propJson["need_filter"]?.let { JsonUtils.asPrimitive(it).booleanOrNull } ?: run {
                val rules = filter.rules as SpecFilterRules?
                rules != null && (rules.properties.contains("$iid.$propIid") || rules.properties.contains("$iid.*"))
            }
            MIoTSpecProperty(
                iid = propIid,
                name = propName,
                type = propType,
                description = propDesc,
                descriptionTrans = propJson["description_trans"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } 
                    ?: stdLib.localize(extractTypeTail(propType), stdLib.properties)
                    ?: propDesc,
                format = format,
                access = access,
                unit = unit,
                valueRange = valueRange,
                valueList = valueList,
                typeLevel = typeLevel,
                proprietary = proprietary,
                needFilter = needFilter
            )
        }
        
        // Parse actions
        val actionsArray = json["actions"]?.let { JsonUtils.asArray(it) } ?: JsonArray(emptyList())
        val actions = actionsArray.mapNotNull { element ->
            val actJson = JsonUtils.asObject(element)
            val actIid = actJson["iid"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) } ?: return@mapNotNull null
            val actType = actJson["type"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val actDesc = actJson["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            
            // Resolve input parameters
            val inIids = actJson["in"]?.let { arr ->
                JsonUtils.asArray(arr).mapNotNull { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
            } ?: emptyList()
            // In and out ids are looked up in this service's properties only. Unknown ids are
            // dropped silently, and the order follows the JSON list.
            val inParams = inIids.mapNotNull { propId ->
                properties.find { it.iid == propId }
            }
            
            // Resolve output parameters
            val outIids = actJson["out"]?.let { arr ->
                JsonUtils.asArray(arr).mapNotNull { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
            } ?: emptyList()
            val outParams = outIids.mapNotNull { propId ->
                properties.find { it.iid == propId }
            }
            
            val actName = extractTypeName(actType)
            
            val typeLevel = actJson["type_level"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
                ?.let { MIoTSpecTypeLevelHelper.fromValue(it) } ?: run {
                // Actions use the same type class entry as properties, keyed by the service short
                // name.
                val sTypeClass = typeClass.translations[name]
                if (sTypeClass == null) {
                    MIoTSpecTypeLevel.UNKNOWN
                } else if (sTypeClass.requiredActions.contains(actName)) {
                    MIoTSpecTypeLevel.REQUIRED
                } else if (sTypeClass.optionalActions.contains(actName)) {
                    MIoTSpecTypeLevel.OPTIONAL
                } else {
                    MIoTSpecTypeLevel.UNKNOWN
                }
            }
            val urnPartsAction = StringUtils.split(actType, ":")
            val proprietaryAction: Boolean = actJson["proprietary"]?.let { JsonUtils.asPrimitive(it).booleanOrNull }
                ?: (urnPartsAction.size > 1 && urnPartsAction[1] != "miot-spec-v2")
            val needFilterAction = actJson["need_filter"]?.let { JsonUtils.asPrimitive(it).booleanOrNull } ?: run {
                val rules = filter.rules as SpecFilterRules?
                rules != null && (rules.actions.contains("$iid.$actIid") || rules.actions.contains("$iid.*"))
            }
            MIoTSpecAction(
                iid = actIid,
                name = actName,
                type = actType,
                description = actDesc,
                descriptionTrans = actJson["description_trans"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } 
                    ?: stdLib.localize(extractTypeTail(actType), stdLib.actions)
                    ?: actDesc,
                inParams = inParams,
                outParams = outParams,
                typeLevel = typeLevel,
                proprietary = proprietaryAction,
                needFilter = needFilterAction
            )
        }
        
        // Parse events
        val eventsArray = json["events"]?.let { JsonUtils.asArray(it) } ?: JsonArray(emptyList())
        val events = eventsArray.mapNotNull { element ->
            val evtJson = JsonUtils.asObject(element)
            val evtIid = evtJson["iid"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) } ?: return@mapNotNull null
            val evtType = evtJson["type"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val evtDesc = evtJson["description"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            
            // Resolve argument properties
            val argIds = evtJson["arguments"]?.let { arr ->
                JsonUtils.asArray(arr).mapNotNull { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
            } ?: emptyList()
            // Event arguments resolve like action parameters: same-service properties only, with
            // unknown ids dropped.
            val arguments = argIds.mapNotNull { propId ->
                properties.find { it.iid == propId }
            }
            
            val evtName = extractTypeName(evtType)
            
            val typeLevel = evtJson["type_level"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
                ?.let { MIoTSpecTypeLevelHelper.fromValue(it) } ?: run {
                val sTypeClass = typeClass.translations[name]
                if (sTypeClass == null) {
                    MIoTSpecTypeLevel.UNKNOWN
                } else if (sTypeClass.requiredEvents.contains(evtName)) {
                    MIoTSpecTypeLevel.REQUIRED
                } else if (sTypeClass.optionalEvents.contains(evtName)) {
                    MIoTSpecTypeLevel.OPTIONAL
                } else {
                    MIoTSpecTypeLevel.UNKNOWN
                }
            }
            val urnPartsEvent = StringUtils.split(evtType, ":")
            val proprietaryEvent: Boolean = evtJson["proprietary"]?.let { JsonUtils.asPrimitive(it).booleanOrNull }
                ?: (urnPartsEvent.size > 1 && urnPartsEvent[1] != "miot-spec-v2")
            val needFilterEvent = evtJson["need_filter"]?.let { JsonUtils.asPrimitive(it).booleanOrNull } ?: run {
                val rules = filter.rules as SpecFilterRules?
                rules != null && (rules.events.contains("$iid.$evtIid") || rules.events.contains("$iid.*"))
            }
            MIoTSpecEvent(
                iid = evtIid,
                name = evtName,
                type = evtType,
                description = evtDesc,
                descriptionTrans = evtJson["description_trans"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } 
                    ?: stdLib.localize(extractTypeTail(evtType), stdLib.events)
                    ?: evtDesc,
                arguments = arguments,
                typeLevel = typeLevel,
                proprietary = proprietaryEvent,
                needFilter = needFilterEvent
            )
        }
        
        // The service level is looked up by the device's short name in deviceTypes, not in
        // translations.
        val typeLevel = json["type_level"]?.let { JsonUtils.asInt(JsonUtils.asPrimitive(it)) }
            ?.let { MIoTSpecTypeLevelHelper.fromValue(it) } ?: run {
            val sTypeClass = typeClass.deviceTypes[deviceName]
            if (sTypeClass == null) {
                MIoTSpecTypeLevel.UNKNOWN
            } else if (sTypeClass.requiredServices.contains(name)) {
                MIoTSpecTypeLevel.REQUIRED
            } else if (sTypeClass.optionalServices.contains(name)) {
                MIoTSpecTypeLevel.OPTIONAL
            } else {
                MIoTSpecTypeLevel.UNKNOWN
            }
        }
        val serviceUrnParts = StringUtils.split(type, ":")
        val serviceProprietary: Boolean = json["proprietary"]?.let { JsonUtils.asPrimitive(it).booleanOrNull }
            ?: (serviceUrnParts.size > 1 && serviceUrnParts[1] != "miot-spec-v2")
        val serviceNeedFilter = json["need_filter"]?.let { JsonUtils.asPrimitive(it).booleanOrNull } ?: run {
            // Service rules match the bare service iid or "*", unlike the "iid.x" keys used for
            // members.
            val rules = filter.rules as SpecFilterRules?
            rules != null && (rules.services.contains(iid.toString()) || rules.services.contains("*"))
        }
        return MIoTSpecService(
            iid = iid,
            name = name,
            type = type,
            description = description,
            descriptionTrans = json["description_trans"]?.let { JsonUtils.asPrimitive(it).takeUnless { prim -> prim is JsonNull }?.content } 
                    ?: stdLib.localize(extractTypeTail(type), stdLib.services)
                    ?: description,
            properties = properties,
            actions = actions,
            events = events,
            typeLevel = typeLevel,
            proprietary = serviceProprietary,
            needFilter = serviceNeedFilter
        )
    }
    
    /**
     * Refresh std lib, type class and the specs of all given URNs.
     */
    suspend fun refreshAll(
        urns: Set<String>,
        progress: (Int, Int, String) -> Unit
    ) {
        // Two extra steps are counted for the std lib and the type class. current runs from 0 to
        // total - 1, so the callback never receives total itself.
        val total = urns.size + 2 // +2 for std lib and type class
        var current = 0
        
        // Refresh standard library
        progress(current++, total, "更新标准库...")
        // The libraries are refreshed first so the reload below and every device parse use the new
        // data.
        CoroutineLauncher.runOn(q0_2.c, SpecStdLibRefresher(stdLib, null, 0))

        // Refresh type class
        progress(current++, total, "更新类型库...")
        CoroutineLauncher.runOn(q0_2.c, SuspendWorker(typeClass, null, 17))
        
        // Clear existing data
        devices.clear()
        names.clear()
        // Clearing the flag makes loadIfNeeded actually reload instead of returning early.
        loaded = false
        
        // Reload libraries
        loadIfNeeded()
        
        // Refresh each URN
        for (urn in urns) {
            // Devices are fetched one at a time; a failed fetch returns null and the loop moves
            // on.
            progress(current++, total, "更新: ${extractTypeName(urn)}")
            fetchDevice(urn)
        }
        
        // Clean up stale cache entries
        val validCacheFiles = urns.map { ComposeUtils.concat3(TextUtils2.replace(it, ":", "_"), "_", lang) }.toSet() +
            setOf("spec_std_lib", "spec_types")
        
        val specCacheDirForCleanup = File(store.dir, "miot_specs")
        val cachedTypes = if (specCacheDirForCleanup.exists() && specCacheDirForCleanup.isDirectory) {
            // The ".json" suffix is removed so disk names compare with the cache names built
            // above.
            specCacheDirForCleanup.listFiles(JsonFileFilter(1))?.map { 
                StringUtils.removeSuffix(it.name, ".json") 
            } ?: emptyList()
        } else {
            emptyList()
        }.toSet()
        // A cached file whose name matches no requested URN (in this language) and no library is
        // removed.
        val staleCaches = cachedTypes - validCacheFiles
        
        // Clean up stale cache files
        for (cacheName in staleCaches) {
            CoroutineLauncher.runOn(q0_2.c, DeviceFilterCoroutine(store, cacheName, null))
        }
        
        Log.d("MIoTSpecParser", "Refreshed all specs: ${urns.size} URNs, removed ${staleCaches.size} stale entries")
    }
    /**
     * Fetch single device.
     */
    suspend fun fetchDevice(urn: String): MIoTSpecDevice? {
        // Drop in-memory entries for this URN
        devices.remove(urn)
        // The memory entry and cache file are removed before fetching. If the fetch returns null,
        // the URN is left with neither.
        names.remove(urn)
        
        // Delete cache task
        val cacheFileName = ComposeUtils.concat3(TextUtils2.replace(urn, ":", "_"), "_", lang)
        CoroutineLauncher.runOn(q0_2.c, DeviceFilterCoroutine(store, cacheFileName, null))
        
        // Fetch and parse
        val device = CoroutineLauncher.runOn(q0_2.c, SuspendWorker(urn, this, null, 14)) ?: return null
        // The memory entry is set before the write is started, so readers see the new device even
        // while the write is pending.
        devices[urn] = device
        
        // Save to cache file
        saveDevice(urn, device)
        
        return device
    }
    
    /**
     * Save device to cache file.
     */
    private suspend fun saveDevice(urn: String, device: MIoTSpecDevice) {
        val cacheObj = buildJsonObject {
            // Seconds, to match the expiry check in parseCachedDevice.
            put("ts", System.currentTimeMillis() / 1000)
            put("data", buildJsonObject {
                put("urn", device.urn)
                put("name", device.name)
                put("description", device.description)
                put("description_trans", device.descriptionTrans)
                put("services", buildJsonArray {
                    for (service in device.services) {
                        add(buildJsonObject {
                            put("iid", service.iid)
                            put("type", service.type)
                            put("description", service.description)
                            put("description_trans", service.descriptionTrans)
                            // The computed level, proprietary flag and filter flag are stored so a
                            // cached reload reproduces them without the type class or filter
                            // rules.
                            put("type_level", service.typeLevel.value)
                            put("proprietary", service.proprietary)
                            put("need_filter", service.needFilter)
                            put("properties", buildJsonArray {
                                for (prop in service.properties) {
                                    add(buildJsonObject {
                                        put("iid", prop.iid)
                                        put("type", prop.type)
                                        put("description", prop.description)
                                        put("description_trans", prop.descriptionTrans)
                                        put("type_level", prop.typeLevel.value)
                                        put("proprietary", prop.proprietary)
                                        put("need_filter", prop.needFilter)
                                        put("format", prop.format)
                                        put("access", buildJsonArray {
                                            prop.access.forEach { add(it) }
                                        })
                                        // The key is left out when there is no unit; reading
                                        // treats it as null.
                                        prop.unit?.let { put("unit", it) }
                                        if (prop.valueRange != null) {
                                            put("value-range", buildJsonArray {
                                                // Written in the [min, max, step] order the reader
                                                // expects.
                                                add(prop.valueRange.min); add(prop.valueRange.max); add(prop.valueRange.step)
                                            })
                                        }
                                        if (prop.valueList != null) {
                                            put("value-list", buildJsonArray {
                                                prop.valueList.forEach { add(buildJsonObject { put("value", it.value); put("description", it.name); put("name", it.name) }) }
                                            })
                                        }
                                    })
                                }
                            })
                            put("actions", buildJsonArray {
                                for (action in service.actions) {
                                    add(buildJsonObject {
                                        put("iid", action.iid)
                                        put("type", action.type)
                                        put("description", action.description)
                                        put("description_trans", action.descriptionTrans)
                                        put("type_level", action.typeLevel.value)
                                        put("proprietary", action.proprietary)
                                        put("need_filter", action.needFilter)
                                        // Only iids are stored. On reload they are resolved again
                                        // against the same service's properties, so a parameter
                                        // whose property was dropped stays dropped.
                                        put("in", buildJsonArray {
                                            action.inParams.forEach { add(it.iid) }
                                        })
                                        put("out", buildJsonArray {
                                            action.outParams.forEach { add(it.iid) }
                                        })
                                    })
                                }
                            })
                            put("events", buildJsonArray {
                                for (event in service.events) {
                                    add(buildJsonObject {
                                        put("iid", event.iid)
                                        put("type", event.type)
                                        put("description", event.description)
                                        put("description_trans", event.descriptionTrans)
                                        put("type_level", event.typeLevel.value)
                                        put("proprietary", event.proprietary)
                                        put("need_filter", event.needFilter)
                                        put("arguments", buildJsonArray {
                                            event.arguments.forEach { add(it.iid) }
                                        })
                                    })
                                }
                            })
                        })
                    }
                })
            })
        }
        
        val cacheFileName = ComposeUtils.concat3(TextUtils2.replace(urn, ":", "_"), "_", lang)
        
        // Write to cache file using CacheStore (background thread)
        CoroutineLauncher.runOn(q0_2.c, SuspendTask(store, cacheFileName, cacheObj, null))
    }
    
}
