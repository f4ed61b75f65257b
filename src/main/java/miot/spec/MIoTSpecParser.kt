/*
 * Turns device SPEC JSON into MIoTSpecDevice trees of services, properties, actions and events,
 * and keeps them in a memory map backed by per-URN, per-language cache files in MIoTStorage.
 * getSpecDevice is the main entry point. It loads the std lib and type class if needed, then tries
 * memory, then a cache entry no older than 14 days, then fetchDevice, which downloads through
 * SuspendWorker, keeps the result in memory and writes it back with saveDevice. During parsing,
 * each element's description_trans, type_level, proprietary and need_filter come from the JSON
 * when present, and otherwise from the std lib, the type class and the filter rules. saveDevice
 * writes these resolved values, so a later cache read takes them as given instead of deriving them
 * again.
 */
package miot.spec

import android.content.Context
import android.util.Log
import app.coroutine.SuspendWorker
import app.storage.MIoTStorage
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecAction
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecEvent
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecProperty
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueListItem
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueRange
import io.ktor.client.HttpClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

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
    private val store: MIoTStorage,
    private val lang: String,
    val client: HttpClient
) {
    /**
     * Only parseDevice uses this instance, to turn raw response text into a JsonElement; its
     * settings come from EngineConfigurator.jsonConfigA.
     */
    private val specSource: Json = Json(builderAction = EngineConfigurator.jsonConfigA)
    
    // Cache for parsed devices (urn -> MIoTSpecDevice)
    private val devices = mutableMapOf<String, MIoTSpecDevice>()
    
    // URN to name mapping
    private val names = mutableMapOf<String, String>()
    
    // Translation utilities
    private val translator = SpecTypeLoader(context, lang)
    /**
     * The rules held here feed every need_filter fallback in parseService; when rules is null,
     * each of those fallbacks yields false.
     */
    private val filter = SpecFilter().apply { this.context = context; cache = mutableMapOf() }
    /**
     * Supplies localize lookups keyed by the first five URN segments for every description_trans
     * fallback; clearCaches empties its maps directly.
     */
    private val stdLib = SpecStdLib(this.store, lang, this.client)
    /**
     * Its translations map (read as ServiceTypeInfo) and deviceTypes map (read as DeviceTypeInfo)
     * drive the type_level fallbacks for members and services.
     */
    private val typeClass = SpecTypeLoader(this.store, this.client)
    
    /**
     * Set true by loadLibraries and loadIfNeeded, reset by clearCaches and refreshAll; it stops
     * getSpecDevice from reloading both libraries on every call.
     */
    private var loaded = false
    
    // ========== Library Loading ==========
    
    /**
     * Load standard library and type class.
     */
    suspend fun loadLibraries() {
        // Unlike loadIfNeeded, this reloads both libraries even when loaded is already true.
        stdLib.loadStdLib()
        typeClass.loadSpecTypes()
        loaded = true
    }
    
    /**
     * Parse cached device SPEC from JSON file.
     */
    private suspend fun parseCachedDevice(urn: String): MIoTSpecDevice? {
        // Every ':' becomes '_' and the language is appended, so "urn:ns:device:lamp:0001" with
        // lang "en" gives "urn_ns_device_lamp_0001_en"; getDescription, refreshAll, fetchDevice
        // and saveDevice build the same key and must stay in step.
        val cacheFileName = urn.replace(":", "_") + "_" + lang
        // A missing entry returns null, so getSpecDevice falls through to fetchDevice.
        val cachedData = store.read(cacheFileName) ?: return null
        
        // An entry without a numeric "ts" counts as a miss; saveDevice writes it in seconds,
        // matching currentTime below.
        val timestamp = cachedData["ts"]?.let { it.jsonPrimitive.longOrNull } ?: return null
        
        // Check cache expiration (14 days)
        val currentTime = System.currentTimeMillis() / 1000
        // 1209600 is 14 × 86400 seconds. The comparison is strict, so an entry exactly 14 days old
        // is still used and one a second older is not. The expired file stays on disk here;
        // fetchDevice removes it before downloading.
        if (currentTime - timestamp > 1209600) {
            Log.d("MIoTSpecParser", "SPEC cache expired for $urn")
            return null
        }
        
        val data = cachedData["data"] ?: return null
        // This conversion sits outside the try below, so a "data" value that is not an object
        // throws to the caller instead of returning null.
        val dataObj = data.jsonObject
        
        // Any exception inside, including ones raised in parseService, turns the whole device into
        // null, so one malformed member discards the cached spec and getSpecDevice downloads it
        // again.
        try {
            val description = dataObj["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val descriptionTrans = dataObj["description_trans"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content }
            // Unlike parseDevice, a stored "name" wins here; only without it is the fourth URN
            // segment used.
            val name = dataObj["name"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: extractTypeName(urn)
            
            val servicesArray = dataObj["services"]?.let { it.jsonArray } ?: JsonArray(emptyList())
            // The device name is passed so parseService can look up service type levels in
            // typeClass.deviceTypes; services with no integer iid come back null and are dropped.
            val services = servicesArray.mapNotNull { element ->
                parseService(element.jsonObject, name)
            }
            
            // descriptionTrans falls back from the stored value to the std lib entry for the URN's
            // first five segments, then to the plain description, which itself defaults to "".
            return MIoTSpecDevice(
                urn = urn,
                name = name,
                description = description,
                descriptionTrans = descriptionTrans ?: (stdLib.localize(extractTypeTail(urn), stdLib.devices) ?: description),
                services = services
            )
        } catch (e: Exception) {
            Log.e("MIoTSpecParser", "Error parsing cached SPEC: ${e.message}", e)
            return null
        }
    }
    
    /**
     * Parse SPEC JSON response into device model.
     */
    fun parseDevice(urn: String, json: String): MIoTSpecDevice? {
        try {
            // This method does not load the libraries itself, so its fallbacks see whatever
            // stdLib, typeClass and filter hold when it runs; getSpecDevice calls loadIfNeeded
            // before reaching here.
            val rootElement = specSource.parseToJsonElement(json)
            val rootObj = rootElement.jsonObject
            
            val description = rootObj["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val descriptionTrans = rootObj["description_trans"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content }
            // The name always comes from the URN; any "name" key in the response is ignored.
            val name = extractTypeName(urn)
            
            val servicesArray = rootObj["services"]?.let { it.jsonArray } ?: JsonArray(emptyList())
            val services = servicesArray.mapNotNull { element ->
                parseService(element.jsonObject, name)
            }
            
            return MIoTSpecDevice(
                urn = urn,
                name = name,
                description = description,
                descriptionTrans = descriptionTrans ?: (stdLib.localize(extractTypeTail(urn), stdLib.devices) ?: description),
                services = services
            )
        } catch (e: Exception) {
            // Invalid JSON, a non-object root or any failure in parseService is logged and yields
            // null, which fetchDevice passes on.
            Log.e("MIoTSpecParser", "Error parsing SPEC JSON: ${e.message}", e)
            return null
        }
    }
    
    /**
     * Extract short name from URN.
     */
    private fun extractTypeName(urn: String): String {
        // "urn:ns:service:light:0001" splits into five parts and yields "light". An input with
        // fewer than four segments, such as "" or "light", is returned whole.
        val parts = urn.split(":")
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
        // "urn:ns:property:on:0006:model:1" yields "urn:ns:property:on:0006", so segments after
        // the fifth play no part in std lib lookups; shorter input is returned unchanged.
        val parts = urn.split(":")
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
        // Drops the in-memory entries first, then the on-disk cache, then both libraries.
        // Resetting the loaded flags lets the next loadIfNeeded reload them.
        devices.clear()
        // names is dropped together with devices, matching fetchDevice and refreshAll.
        names.clear()

        // The storage call runs on the IO dispatcher, unlike the in-memory map clears around it.
        withContext(Dispatchers.IO) { store.clear() }

        // These are the maps that localize reads; clearing them without resetting loaded alone
        // would leave stdLib marked loaded but empty.
        stdLib.devices.clear()
        stdLib.services.clear()
        stdLib.properties.clear()
        stdLib.events.clear()
        stdLib.actions.clear()
        stdLib.values.clear()
        stdLib.loaded = false
        Log.d("MIoTSpecStdLib", "Cleared and reset spec std lib")

        // Emptying these maps sends every type_level fallback to UNKNOWN until the type class is
        // loaded again.
        typeClass.deviceTypes.clear()
        typeClass.translations.clear()
        typeClass.loaded = false
        Log.d("MIoTSpecTypeClass", "Cleared and reset spec type class")

        // With this false, the next getSpecDevice runs both loaders again through loadIfNeeded.
        loaded = false

        Log.d("MIoTSpecParser", "Cleared all spec caches (spec + stdLib + typeClass)")
    }
    
    /**
     * Load libraries if not already loaded.
     */
    suspend fun loadIfNeeded() {
        // This has the same effect as loadLibraries, but only while the flag is false.
        if (!loaded) {
            stdLib.loadStdLib()
            typeClass.loadSpecTypes()
            loaded = true
        }
    }

    /**
     * Parsed SPEC of one device type: from memory, else from the cache (while under 14 days
     * old), else downloaded and cached.
     */
    suspend fun getSpecDevice(urn: String): MIoTSpecDevice? {
        // The libraries load first because both cached and downloaded parsing consult stdLib and
        // typeClass for fallbacks.
        loadIfNeeded()
        devices[urn]?.let { return it }
        // A cache hit is stored in memory so later calls skip the file; fetchDevice stores its own
        // result the same way.
        parseCachedDevice(urn)?.let { devices[urn] = it; return it }
        return fetchDevice(urn)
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
        val cacheFileName = urn.replace(":", "_") + "_" + lang
        // This method neither loads libraries nor checks "ts", so it can return text from an
        // expired entry, and it never downloads. It returns null when neither memory nor the cache
        // has the URN.
        val cachedData = store.read(cacheFileName)
        val dataObj = cachedData?.get("data")?.let { it.jsonObject }
        val transTrans = dataObj?.get("description_trans")?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content }
        val fallback = dataObj?.get("description")?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content }
        // An empty description_trans is skipped in favour of the plain description, mirroring the
        // in-memory branch above.
        if (!transTrans.isNullOrEmpty()) return transTrans
        return fallback
    }
    
    /**
     * Parse service element from JSON.
     */
    private fun parseService(json: JsonObject, deviceName: String): MIoTSpecService? {
        // A service without an integer iid returns null here and is dropped by the caller's
        // mapNotNull.
        val iid = json["iid"]?.let { it.jsonPrimitive.intOrNull } ?: return null
        val type = json["type"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
        val description = json["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
        // The service short name is used both for the typeClass.translations lookups of its
        // members and to match requiredServices and optionalServices.
        val name = extractTypeName(type)
        
        // Parse properties
        val propertiesArray = json["properties"]?.let { it.jsonArray } ?: JsonArray(emptyList())
        // Properties are parsed before actions and events, because those refer to properties by
        // iid within this service.
        val properties = propertiesArray.mapNotNull { element ->
            val propJson = element.jsonObject
            val propIid = propJson["iid"]?.let { it.jsonPrimitive.intOrNull } ?: return@mapNotNull null
            val propType = propJson["type"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val propDesc = propJson["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            // A missing or null format defaults to "string".
            val format = propJson["format"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: "string"
            // Null entries in the access array are skipped; a missing array gives an empty list.
            val access = propJson["access"]?.let { it.jsonArray.mapNotNull { it2 -> it2.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } } ?: emptyList()
            val unit = propJson["unit"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content }
            // The range needs at least three entries, read as min, max and step, so [0, 100, 1]
            // gives 0.0, 100.0 and 1.0. Extra entries are ignored and a shorter array gives null.
            // Non-numeric content throws NumberFormatException, which the caller's catch turns
            // into a null device.
            val valueRange = propJson["value-range"]?.let { arr ->
                val valueArray = arr.jsonArray
                if (valueArray.size >= 3) {
                    MIoTSpecValueRange(
                        min = valueArray[0].jsonPrimitive.content.toDouble(),
                        max = valueArray[1].jsonPrimitive.content.toDouble(),
                        step = valueArray[2].jsonPrimitive.content.toDouble()
                    )
                } else null
            }
            // Items without "value" are dropped. The item's description fills both name and
            // description, and the value keeps its JSON primitive, whether number or string.
            val valueList = propJson["value-list"]?.let { arr ->
                arr.jsonArray.mapNotNull { valueItem ->
                    val v = valueItem.jsonObject
                    val value = v["value"]?.let { it.jsonPrimitive }
                    val desc = v["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
                    if (value != null) {
                        MIoTSpecValueListItem(name = desc, value = value, description = desc)
                    } else null
                }
            }
            val propName = extractTypeName(propType)
            // An integer type_level in the JSON wins. Otherwise the service's entry in
            // typeClass.translations decides: REQUIRED if it lists this property name, else
            // OPTIONAL if it lists it as optional, else UNKNOWN. The lookup key is the service
            // name, not the property's.
            val typeLevel = propJson["type_level"]?.let { it.jsonPrimitive.intOrNull }
                ?.let { MIoTSpecTypeLevel.fromValue(it) } ?: run {
                val sTypeClass = typeClass.translations[name] as ServiceTypeInfo?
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
            val urnParts = propType.split(":")
            // A JSON boolean wins. Otherwise the property is proprietary when its type's second
            // segment is not "miot-spec-v2": "urn:other:property:x:1" gives true, while an empty
            // type splits to one part and gives false.
            val proprietary: Boolean = propJson["proprietary"]?.let { it.jsonPrimitive.booleanOrNull }
                ?: (urnParts.size > 1 && urnParts[1] != "miot-spec-v2")
            // A JSON boolean wins. Otherwise the rules are matched as "serviceIid.propertyIid" or
            // "serviceIid.*": service 2, property 5 matches "2.5" or "2.*".
            val needFilter = propJson["need_filter"]?.let { it.jsonPrimitive.booleanOrNull } ?: run {
                val rules = filter.rules as FilterRules?
                rules != null && (rules.properties.contains("$iid.$propIid") || rules.properties.contains("$iid.*"))
            }
            // descriptionTrans follows the same three-step fallback as the device: JSON, then std
            // lib properties, then the plain description.
            MIoTSpecProperty(
                iid = propIid,
                name = propName,
                type = propType,
                description = propDesc,
                descriptionTrans = propJson["description_trans"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } 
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
        val actionsArray = json["actions"]?.let { it.jsonArray } ?: JsonArray(emptyList())
        // Actions mirror the property steps but use the action lists of the service type info and
        // the action filter rules.
        val actions = actionsArray.mapNotNull { element ->
            val actJson = element.jsonObject
            val actIid = actJson["iid"]?.let { it.jsonPrimitive.intOrNull } ?: return@mapNotNull null
            val actType = actJson["type"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val actDesc = actJson["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            
            // Resolve input parameters
            val inIids = actJson["in"]?.let { arr ->
                arr.jsonArray.mapNotNull { it.jsonPrimitive.intOrNull }
            } ?: emptyList()
            // Input iids resolve only against this service's properties, in the listed order. An
            // unknown iid is dropped without notice, and a duplicated property iid resolves to the
            // first match.
            val inParams = inIids.mapNotNull { propId ->
                properties.find { it.iid == propId }
            }
            
            // Resolve output parameters
            val outIids = actJson["out"]?.let { arr ->
                arr.jsonArray.mapNotNull { it.jsonPrimitive.intOrNull }
            } ?: emptyList()
            // Output iids resolve the same way as inputs.
            val outParams = outIids.mapNotNull { propId ->
                properties.find { it.iid == propId }
            }
            
            val actName = extractTypeName(actType)
            
            // Same fallback as for properties, but against requiredActions and optionalActions of
            // the service's type info.
            val typeLevel = actJson["type_level"]?.let { it.jsonPrimitive.intOrNull }
                ?.let { MIoTSpecTypeLevel.fromValue(it) } ?: run {
                val sTypeClass = typeClass.translations[name] as ServiceTypeInfo?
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
            val urnPartsAction = actType.split(":")
            val proprietaryAction: Boolean = actJson["proprietary"]?.let { it.jsonPrimitive.booleanOrNull }
                ?: (urnPartsAction.size > 1 && urnPartsAction[1] != "miot-spec-v2")
            // Action rules use the same "serviceIid.actionIid" or "serviceIid.*" form as property
            // rules.
            val needFilterAction = actJson["need_filter"]?.let { it.jsonPrimitive.booleanOrNull } ?: run {
                val rules = filter.rules as FilterRules?
                rules != null && (rules.actions.contains("$iid.$actIid") || rules.actions.contains("$iid.*"))
            }
            // descriptionTrans falls back through stdLib.actions and then the plain description.
            MIoTSpecAction(
                iid = actIid,
                name = actName,
                type = actType,
                description = actDesc,
                descriptionTrans = actJson["description_trans"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } 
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
        val eventsArray = json["events"]?.let { it.jsonArray } ?: JsonArray(emptyList())
        // Events mirror the action steps, with "arguments" taking the place of in and out.
        val events = eventsArray.mapNotNull { element ->
            val evtJson = element.jsonObject
            val evtIid = evtJson["iid"]?.let { it.jsonPrimitive.intOrNull } ?: return@mapNotNull null
            val evtType = evtJson["type"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            val evtDesc = evtJson["description"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } ?: ""
            
            // Resolve argument properties
            val argIds = evtJson["arguments"]?.let { arr ->
                arr.jsonArray.mapNotNull { it.jsonPrimitive.intOrNull }
            } ?: emptyList()
            // Argument iids resolve against this service's properties; unknown iids are dropped.
            val arguments = argIds.mapNotNull { propId ->
                properties.find { it.iid == propId }
            }
            
            val evtName = extractTypeName(evtType)
            
            // Same fallback as for properties, but against requiredEvents and optionalEvents.
            val typeLevel = evtJson["type_level"]?.let { it.jsonPrimitive.intOrNull }
                ?.let { MIoTSpecTypeLevel.fromValue(it) } ?: run {
                val sTypeClass = typeClass.translations[name] as ServiceTypeInfo?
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
            val urnPartsEvent = evtType.split(":")
            val proprietaryEvent: Boolean = evtJson["proprietary"]?.let { it.jsonPrimitive.booleanOrNull }
                ?: (urnPartsEvent.size > 1 && urnPartsEvent[1] != "miot-spec-v2")
            // Event rules use the "serviceIid.eventIid" or "serviceIid.*" form.
            val needFilterEvent = evtJson["need_filter"]?.let { it.jsonPrimitive.booleanOrNull } ?: run {
                val rules = filter.rules as FilterRules?
                rules != null && (rules.events.contains("$iid.$evtIid") || rules.events.contains("$iid.*"))
            }
            MIoTSpecEvent(
                iid = evtIid,
                name = evtName,
                type = evtType,
                description = evtDesc,
                descriptionTrans = evtJson["description_trans"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } 
                    ?: stdLib.localize(extractTypeTail(evtType), stdLib.events)
                    ?: evtDesc,
                arguments = arguments,
                typeLevel = typeLevel,
                proprietary = proprietaryEvent,
                needFilter = needFilterEvent
            )
        }
        
        // Unlike members, the service's own level comes from typeClass.deviceTypes keyed by the
        // device name, checked against required and optional services by this service's name.
        val typeLevel = json["type_level"]?.let { it.jsonPrimitive.intOrNull }
            ?.let { MIoTSpecTypeLevel.fromValue(it) } ?: run {
            val sTypeClass = typeClass.deviceTypes[deviceName] as DeviceTypeInfo?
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
        val serviceUrnParts = type.split(":")
        val serviceProprietary: Boolean = json["proprietary"]?.let { it.jsonPrimitive.booleanOrNull }
            ?: (serviceUrnParts.size > 1 && serviceUrnParts[1] != "miot-spec-v2")
        // Service rules hold the bare iid, such as "2", or "*", which matches every service; null
        // rules give false.
        val serviceNeedFilter = json["need_filter"]?.let { it.jsonPrimitive.booleanOrNull } ?: run {
            val rules = filter.rules as FilterRules?
            rules != null && (rules.services.contains(iid.toString()) || rules.services.contains("*"))
        }
        // Properties, actions and events keep their JSON order, minus entries dropped for lacking
        // an integer iid.
        return MIoTSpecService(
            iid = iid,
            name = name,
            type = type,
            description = description,
            descriptionTrans = json["description_trans"]?.let { it.jsonPrimitive.takeUnless { prim -> prim is JsonNull }?.content } 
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
        // With 3 URNs, total is 5. The callback receives 0 and 1 for the libraries, then 2, 3 and
        // 4 for the URNs, so it is never called with current equal to total.
        val total = urns.size + 2 // +2 for std lib and type class
        var current = 0
        
        // Refresh standard library
        progress(current++, total, "更新标准库...")
        // The std lib refresh runs on the IO dispatcher before the type class refresh.
        withContext(Dispatchers.IO) { stdLib.refreshKind(0) }

        // Refresh type class
        progress(current++, total, "更新类型库...")
        // A SuspendWorker built from typeClass is the block run on the IO dispatcher.
        withContext(Dispatchers.IO, SuspendWorker(typeClass, 17))
        
        // Clear existing data
        devices.clear()
        names.clear()
        // Clearing memory and the flag after both refreshes makes loadIfNeeded reload the
        // libraries, and leaves no device in memory that was parsed against the old ones.
        loaded = false
        
        // Reload libraries
        loadIfNeeded()
        
        // Refresh each URN
        for (urn in urns) {
            // URNs are refreshed one at a time; a null from fetchDevice does not stop the loop.
            progress(current++, total, "更新: ${extractTypeName(urn)}")
            fetchDevice(urn)
        }
        
        // Clean up stale cache entries
        val validCacheFiles = urns.map { it.replace(":", "_") + "_" + lang }.toSet() +
            setOf("spec_std_lib", "spec_types")
        
        // Only files ending in ".dict" under the "miot_specs" folder of store.directory are
        // considered for cleanup.
        val specCacheDirForCleanup = File(store.directory, "miot_specs")
        val cachedTypes = if (specCacheDirForCleanup.exists() && specCacheDirForCleanup.isDirectory) {
            // The ".dict" suffix is removed so disk names compare with the cache names built
            // above.
            specCacheDirForCleanup.listFiles { f -> f.name.endsWith(".dict") }?.map { 
                it.name.removeSuffix(".dict") 
            } ?: emptyList()
        } else {
            emptyList()
        }.toSet()
        // Disk names {"a_en", "b_en", "spec_std_lib"} against valid names {"a_en", "spec_std_lib",
        // "spec_types"} leave {"b_en"}. Entries for other languages always count as stale, because
        // valid names carry only the current lang.
        val staleCaches = cachedTypes - validCacheFiles
        
        // Clean up stale cache files
        for (cacheName in staleCaches) {
            // Each name is passed without its ".dict" suffix, in the same form saveDevice and
            // fetchDevice use.
            withContext(Dispatchers.IO) { store.remove(cacheName) }
        }
        
        Log.d("MIoTSpecParser", "Refreshed all specs: ${urns.size} URNs, removed ${staleCaches.size} stale entries")
    }
    /**
     * Fetch single device.
     */
    suspend fun fetchDevice(urn: String): MIoTSpecDevice? {
        // Drop in-memory entries for this URN
        devices.remove(urn)
        // Both memory entries are dropped first, so a failed fetch cannot leave an old device
        // behind.
        names.remove(urn)
        
        // Delete the cache file
        val cacheFileName = urn.replace(":", "_") + "_" + lang
        // Because the file is removed before the download, a download that yields null leaves the
        // URN with no memory or disk entry, and null is returned.
        withContext(Dispatchers.IO) { store.remove(cacheFileName) }
        
        // Fetch and parse
        val device = withContext(Dispatchers.IO, SuspendWorker(urn, this, 14)) as MIoTSpecDevice? ?: return null
        devices[urn] = device
        
        // Save to cache file
        saveDevice(urn, device)
        
        return device
    }
    
    /**
     * Save device to cache file.
     */
    private suspend fun saveDevice(urn: String, device: MIoTSpecDevice) {
        // The layout matches what parseCachedDevice and parseService read. It also carries the
        // resolved description_trans, type_level, proprietary and need_filter, so a reload reuses
        // them and ignores any later change in libraries or filter rules.
        val cacheObj = buildJsonObject {
            // The time is stored in seconds, as parseCachedDevice expects when checking the 14-day
            // limit.
            put("ts", System.currentTimeMillis() / 1000)
            put("data", buildJsonObject {
                // Both "urn" and "name" are written, but parseCachedDevice reads back only "name";
                // the URN comes from the caller.
                put("urn", device.urn)
                put("name", device.name)
                put("description", device.description)
                put("description_trans", device.descriptionTrans)
                put("services", buildJsonArray {
                    for (service in device.services) {
                        add(buildJsonObject {
                            // No service "name" is written; parseService derives it again from
                            // "type".
                            put("iid", service.iid)
                            put("type", service.type)
                            put("description", service.description)
                            put("description_trans", service.descriptionTrans)
                            // The integer value is read back through intOrNull and
                            // MIoTSpecTypeLevel.fromValue.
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
                                        // "unit" is written only when present, and its absence
                                        // reads back as null.
                                        prop.unit?.let { put("unit", it) }
                                        // The three doubles are written in min, max, step order,
                                        // which the "value-range" parser requires.
                                        if (prop.valueRange != null) {
                                            put("value-range", buildJsonArray {
                                                add(prop.valueRange.min); add(prop.valueRange.max); add(prop.valueRange.step)
                                            })
                                        }
                                        if (prop.valueList != null) {
                                            put("value-list", buildJsonArray {
                                                // The item name goes into both "description" and
                                                // "name"; on reload only "value" and "description"
                                                // are read.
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
                                        // Only parameter iids are stored, so on reload they
                                        // resolve again against the service's properties, and an
                                        // iid without a matching property disappears.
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
                                        // Event arguments are also stored as iids and resolved
                                        // again on reload.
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
        
        // The key is built exactly as in parseCachedDevice, so the entry is found on the next
        // getSpecDevice.
        val cacheFileName = urn.replace(":", "_") + "_" + lang
        
        // Write to the cache file on the IO dispatcher
        withContext(Dispatchers.IO) { store.saveJsonObject(cacheFileName, cacheObj) }
    }
    
}
