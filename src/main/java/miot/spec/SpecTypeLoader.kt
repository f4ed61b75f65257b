/*
 * Fills two maps of spec type data, either from a stored cache or from an indented text format.
 * The two constructors give the untyped fields different meanings, either a Context with a
 * language code or a storage with an HttpClient. Each method casts these fields to the kind it
 * needs, so fetchText and loadSpecTypes need the storage constructor, and the language lookup in
 * parseSpecText needs the Context one. loadSpecTypes fills both maps from a cache record when it
 * is fresh enough and otherwise hands off to a worker on the IO dispatcher. parseSpecText also
 * picks the boolean texts for the current language, which buildBoolItems turns into a two-item
 * list.
 */
package miot.spec

import android.content.Context
import android.util.Log
import app.coroutine.SuspendWorker
import app.storage.MIoTStorage
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueListItem
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class SpecTypeLoader {
    /**
     * Holds a Context or an MIoTStorage, depending on the constructor; loadSpecTypes casts it to
     * MIoTStorage.
     */
    val contextOrStore: Any
    /**
     * Holds the language code or the HttpClient; fetchText casts it to HttpClient and
     * parseSpecText casts it to String, so each method works only with the matching constructor.
     */
    val langOrClient: Any

    constructor(context: Context, lang: String) {
        contextOrStore = context
        langOrClient = lang
    }

    constructor(store: MIoTStorage, client: HttpClient) {
        contextOrStore = store
        langOrClient = client
        // With this constructor boolText starts as a Json instance whose builder sets
        // ignoreUnknownKeys through EngineConfigurator.
        boolText = Json(builderAction = EngineConfigurator.jsonConfigLazy)
    }

    /**
     * From the cache each type name maps to a DeviceTypeInfo; from the data section of parsed text
     * it maps to a plain string.
     */
    val deviceTypes = mutableMapOf<String, Any>()
    /**
     * From the cache each key maps to a ServiceTypeInfo; from the translate section a group name
     * maps to a language-to-BoolTranslation map, and parseSpecText reads its default group back
     * from here.
     */
    val translations = mutableMapOf<String, Any>()

    /**
     * parseSpecText sets this to the BoolTranslation for the current language, and buildBoolItems
     * returns null while it is null.
     */
    var boolText: Any? = null
    /**
     * Set true after a cache load, and once it is true loadSpecTypes returns without reading
     * again.
     */
    var loaded = false

    /**
     * Returns null for any non-2xx status and for any exception other than cancellation, which is
     * rethrown. The exception case is logged; a
     * bad status is not.
     */
    suspend fun fetchText(url: String): String? {
        return try {
            val response = (langOrClient as HttpClient).get(url)
            if (!response.status.isSuccess()) return null
            response.bodyAsText()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("MIoTSpecTypeClass", "HTTP GET failed: $url")
            null
        }
    }

    /**
     * Returns the true item first and then the false item, each passing its text in both the first
     * and third positions; trueText "On" and falseText "Off" give On with true, then Off with
     * false.
     */
    fun buildBoolItems(): List<MIoTSpecValueListItem>? {
        val f = boolText as BoolTranslation? ?: return null
        val falseText = f.falseText
        val trueText = f.trueText
        return listOf(
            MIoTSpecValueListItem(trueText, JsonPrimitive(true), trueText),
            MIoTSpecValueListItem(falseText, JsonPrimitive(false), falseText)
        )
    }

    suspend fun loadSpecTypes() {
        if (loaded) return
        val store = contextOrStore as MIoTStorage
        val cached = store.read("spec_types")
        if (cached != null) {
            val tsElement = cached["ts"]
            // ts is in seconds and is compared with the current milliseconds divided by 1000; a
            // missing or non-numeric ts becomes 0, which makes the age far exceed 1209600, so the
            // cache counts as stale.
            val ts = (if (tsElement != null) (
                tsElement.jsonPrimitive
            ).longOrNull else null) ?: 0L
            // Cached spec types stay valid for 14 days.
            if (System.currentTimeMillis() / 1000 - ts < 1209600L) {
                // A missing devices or services object is read as empty, so the matching map ends
                // up cleared and empty.
                val devicesElement = cached["devices"]
                val devices =
                    if (devicesElement != null) devicesElement.jsonObject else JsonObject(emptyMap())
                val servicesElement = cached["services"]
                val services =
                    if (servicesElement != null) servicesElement.jsonObject else JsonObject(emptyMap())
                val deviceTypes = this.deviceTypes
                // Cleared before refilling so that types absent from the cache do not linger from
                // an earlier load.
                deviceTypes.clear()
                for ((type, value) in devices) {
                    val json = value.jsonObject
                    val descElement = json["description"]
                    val desc = if (descElement != null) {
                        // JSON null description values become empty strings, while a non-primitive
                        // value makes jsonPrimitive throw.
                        descElement.jsonObject.mapValues { (_, element) ->
                            element.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } ?: ""
                        }
                    } else emptyMap()
                    val requiredElement = json["requiredServices"]
                    val required = if (requiredElement != null) {
                        // Null array entries are dropped rather than kept as empty strings.
                        requiredElement.jsonArray
                            .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val optionalElement = json["optionalServices"]
                    deviceTypes[type] = DeviceTypeInfo(
                        desc,
                        required,
                        if (optionalElement != null) {
                            optionalElement.jsonArray
                                .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                        } else emptyList()
                    )
                }
                val translations = this.translations
                // Cleared for the same reason as deviceTypes before the service entries are
                // rebuilt.
                translations.clear()
                for ((type, value) in services) {
                    val json = value.jsonObject
                    val descElement = json["description"]
                    val desc = if (descElement != null) {
                        descElement.jsonObject.mapValues { (_, element) ->
                            element.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } ?: ""
                        }
                    } else emptyMap()
                    val rpElement = json["requiredProperties"]
                    val rp = if (rpElement != null) {
                        rpElement.jsonArray
                            .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val opElement = json["optionalProperties"]
                    val op2 = if (opElement != null) {
                        opElement.jsonArray
                            .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val raElement = json["requiredActions"]
                    val ra = if (raElement != null) {
                        raElement.jsonArray
                            .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val oaElement = json["optionalActions"]
                    val oa = if (oaElement != null) {
                        oaElement.jsonArray
                            .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val reElement = json["requiredEvents"]
                    val re = if (reElement != null) {
                        reElement.jsonArray
                            .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val oeElement = json["optionalEvents"]
                    // The lists go in the order required and optional properties, then actions,
                    // then events.
                    translations[type] = ServiceTypeInfo(
                        desc,
                        rp,
                        op2,
                        ra,
                        oa,
                        re,
                        if (oeElement != null) {
                            oeElement.jsonArray
                                .mapNotNull { it.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content } }
                        } else emptyList()
                    )
                }
                // The flag is set only after both maps are filled, so an exception while reading
                // the cache leaves it false and a later call tries again.
                loaded = true
                Log.d("MIoTSpecTypeClass", "Loaded spec types from cache")
                return
            }
        }
        // If the cache is missing or stale, the type lists are downloaded on the IO dispatcher.
        withContext(Dispatchers.IO, SuspendWorker(this, 17))
    }

    /**
     * Expects an unindented header line, then entries by indent: a data section with two-space
     * "type: value" lines, and a translate section with groups at indent 2, languages at 4 and
     * true/false keys at 6. For example, the lines translate:, two-space default:, four-space en:,
     * six-space true: On and six-space false: Off give translations["default"] = {en =
     * BoolTranslation("On", "Off")}. With lang "en", boolText then becomes that entry.
     */
    fun parseSpecText(s: String) {
        val translations = this.translations
        val lines = s.lines()
        // Collects the languages of the current group in insertion order, and pending values are
        // flushed only when a later line or the end of input closes them.
        var langMap = LinkedHashMap<String, BoolTranslation>()
        var activeLang = ""
        var trueText = ""
        var falseText = ""
        var group = ""
        var section = ""
        for (raw in lines) {
            val trim = raw.trim()
            // Blank and # lines are skipped before the header checks, so they never change the
            // section or the pending state.
            if (trim.isEmpty() || trim.startsWith("#")) continue
            // Section headers without value: `data:` and `translate:`
            if (raw == "data:") {
                section = "data"
                continue
            }
            if (raw == "translate:") {
                section = "translate"
                continue
            }
            when (section) {
                "data" -> {
                    // Only lines with exactly two leading spaces count, and the split must give
                    // two parts, so a value that itself contains ": " is dropped.
                    if (raw.startsWith("  ") && !raw.startsWith("    ")) {
                        val parts = trim.split(": ")
                        if (parts.size == 2) deviceTypes[parts[0]] = parts[1]
                    }
                }

                "translate" -> {
                    // Counts leading whitespace of any kind, and lines at indents other than 2, 4
                    // and 6 are ignored.
                    val indent = raw.length - raw.trimStart().length
                    when (indent) {
                        2 -> {
                            // Flush the pending language entry, then the previous group.
                            if (activeLang.isNotEmpty() && trueText.isNotEmpty()) {
                                langMap[activeLang] = BoolTranslation(trueText, falseText)
                            }
                            if (group.isNotEmpty() && langMap.isNotEmpty()) {
                                translations[group] = langMap.toMap()
                                // A fresh map starts the next group; languages read before any
                                // group line stay in langMap and join the first group.
                                langMap = LinkedHashMap()
                            }
                            group = trim.substringBefore(":")
                            // Clearing activeLang stops the next flush from storing the same
                            // language a second time under the new group.
                            activeLang = ""
                        }

                        4 -> {
                            // Flush the previous language entry.
                            if (activeLang.isNotEmpty() && trueText.isNotEmpty()) {
                                langMap[activeLang] = BoolTranslation(trueText, falseText)
                            }
                            activeLang = trim.substringBefore(":")
                            // Resetting the texts keeps the new language from inheriting the
                            // previous language's values.
                            trueText = ""
                            falseText = ""
                        }

                        6 -> {
                            // The limit of 2 keeps ": " inside values, and either quote style is
                            // stripped from both ends, so "true": 'Yes: on' sets trueText to Yes:
                            // on.
                            val parts = trim.split(": ", limit = 2)
                            if (parts.size == 2) {
                                val k = parts[0].trim('"', '\'')
                                val v = parts[1].trim('"', '\'')
                                if (k == "true") trueText = v
                                else if (k == "false") falseText = v
                            }
                        }
                    }
                }
            }
        }
        // The last language and group have no following header line to close them, so they are
        // flushed here.
        if (activeLang.isNotEmpty() && trueText.isNotEmpty()) {
            langMap[activeLang] = BoolTranslation(trueText, falseText)
        }
        if (group.isNotEmpty() && langMap.isNotEmpty()) {
            translations[group] = langMap.toMap()
        }
        @Suppress("UNCHECKED_CAST") val defaultMap =
            translations["default"] as Map<String, BoolTranslation>?
        if (defaultMap != null) {
            val lang = langOrClient as String
            // Falls back to zh-Hans, and boolText becomes null when neither language exists;
            // without a default group boolText keeps its earlier value.
            boolText = defaultMap[lang] ?: defaultMap["zh-Hans"]
        }
    }

}
