package miot.spec

import android.content.Context
import android.util.Log
import app.coroutine.SuspendWorker
import app.size.buildJson
import app.timer.CommonUtils
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueListItem
import coroutines.AppDispatchers
import coroutines.CoroutineLauncher
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import jsonsupport.JsonUtils
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import storage.CacheStore

/**
 * Which constructor was used decides what the two Any fields hold. The store/client form serves
 * fetchText and loadSpecTypes. The context/lang form serves parseSpecText's language lookup.
 * Calling a method built for the other form fails with ClassCastException.
 */
class SpecTypeLoader {
    val contextOrStore: Any
    val langOrClient: Any

    constructor(context: Context, lang: String) {
        contextOrStore = context
        langOrClient = lang
    }

    constructor(store: CacheStore, client: HttpClient) {
        contextOrStore = store
        langOrClient = client
        boolText = buildJson(EngineConfigurator.jsonConfigLazy)
    }

    val deviceTypes = mutableMapOf<String, Any>()
    val translations = mutableMapOf<String, Any>()

    var boolText: Any? = null
    var loaded = false

    /**
     * Returns null for any non-2xx status and for any exception. The exception case is logged; a
     * bad status is not.
     */
    suspend fun fetchText(url: String): String? {
        return try {
            val response = (langOrClient as HttpClient).get(url)
            if (!response.status.isSuccess()) return null
            response.bodyAsText()
        } catch (e: Exception) {
            CommonUtils.logWarning("HTTP GET failed: ", url, "MIoTSpecTypeClass")
            null
        }
    }

    /**
     * Returns null until boolText holds a BoolTranslation. The true item always comes first, and
     * each item uses the same text as both label and description.
     */
    fun buildBoolItems(): List<MIoTSpecValueListItem>? {
        val f = boolText as BoolTranslation? ?: return null
        val falseText = f.falseText
        val trueText = f.trueText
        return listOf(
            MIoTSpecValueListItem(trueText, JsonUtils.fromBoolean(true), trueText),
            MIoTSpecValueListItem(falseText, JsonUtils.fromBoolean(false), falseText)
        )
    }

    suspend fun loadSpecTypes() {
        // Once one load has succeeded, later calls do nothing.
        if (loaded) return
        val store = contextOrStore as CacheStore
        val cached = store.get("spec_types") as JsonObject?
        if (cached != null) {
            val tsElement = cached["ts"]
            // A missing ts counts as 0, so the cache is treated as stale.
            val ts = (if (tsElement != null) JsonUtils.asLong(
                JsonUtils.asPrimitive(tsElement)
            ) else null) ?: 0L
            // Cached spec types stay valid for 14 days.
            if (System.currentTimeMillis() / 1000 - ts < 1209600L) {
                val devicesElement = cached["devices"]
                val devices =
                    if (devicesElement != null) JsonUtils.asObject(devicesElement) else JsonObject(emptyMap())
                val servicesElement = cached["services"]
                val services =
                    if (servicesElement != null) JsonUtils.asObject(servicesElement) else JsonObject(emptyMap())
                val deviceTypes = this.deviceTypes
                // Clearing first means a reload replaces entries instead of merging with old ones.
                deviceTypes.clear()
                for ((type, value) in devices.content) {
                    val json = JsonUtils.asObject(value)
                    val descElement = json["description"]
                    val desc = if (descElement != null) {
                        JsonUtils.asObject(descElement).content.mapValues { (_, element) ->
                            JsonUtils.asPrimitive(element).let { p -> if (p is JsonNull) null else p.content } ?: ""
                        }
                    } else emptyMap()
                    val requiredElement = json["requiredServices"]
                    val required = if (requiredElement != null) {
                        JsonUtils.asArray(requiredElement)
                            .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val optionalElement = json["optionalServices"]
                    deviceTypes[type] = DeviceTypeInfo(
                        desc,
                        required,
                        if (optionalElement != null) {
                            JsonUtils.asArray(optionalElement)
                                .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                        } else emptyList()
                    )
                }
                val translations = this.translations
                translations.clear()
                for ((type, value) in services.content) {
                    val json = JsonUtils.asObject(value)
                    val descElement = json["description"]
                    val desc = if (descElement != null) {
                        JsonUtils.asObject(descElement).content.mapValues { (_, element) ->
                            JsonUtils.asPrimitive(element).let { p -> if (p is JsonNull) null else p.content } ?: ""
                        }
                    } else emptyMap()
                    val rpElement = json["requiredProperties"]
                    val rp = if (rpElement != null) {
                        JsonUtils.asArray(rpElement)
                            .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val opElement = json["optionalProperties"]
                    val op2 = if (opElement != null) {
                        JsonUtils.asArray(opElement)
                            .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val raElement = json["requiredActions"]
                    val ra = if (raElement != null) {
                        JsonUtils.asArray(raElement)
                            .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val oaElement = json["optionalActions"]
                    val oa = if (oaElement != null) {
                        JsonUtils.asArray(oaElement)
                            .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val reElement = json["requiredEvents"]
                    val re = if (reElement != null) {
                        JsonUtils.asArray(reElement)
                            .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                    } else emptyList()
                    val oeElement = json["optionalEvents"]
                    translations[type] = ServiceTypeInfo(
                        desc,
                        rp,
                        op2,
                        ra,
                        oa,
                        re,
                        if (oeElement != null) {
                            JsonUtils.asArray(oeElement)
                                .mapNotNull { JsonUtils.asPrimitive(it).let { p -> if (p is JsonNull) null else p.content } }
                        } else emptyList()
                    )
                }
                // loaded is set only on the cache path.
                loaded = true
                Log.d("MIoTSpecTypeClass", "Loaded spec types from cache")
                return
            }
        }
        // If the cache is missing or stale, work is queued on the IO dispatcher. This call returns
        // without waiting and leaves loaded false.
        CoroutineLauncher.runOn(
            AppDispatchers.IO,
            SuspendWorker(this, null, 17)
        )
    }

    fun parseSpecText(s: String) {
        val translations = this.translations
        val lines = s.lines()
        var langMap = LinkedHashMap<String, BoolTranslation>()
        var activeLang = ""
        var trueText = ""
        var falseText = ""
        var group = ""
        var section = ""
        for (raw in lines) {
            val trim = raw.trim()
            // A line containing only spaces is skipped before any section handling.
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
                    // Only lines indented exactly two spaces are read. A value that itself
                    // contains ": " splits into more than two parts and is skipped.
                    if (raw.startsWith("  ") && !raw.startsWith("    ")) {
                        val parts = trim.split(": ")
                        if (parts.size == 2) deviceTypes[parts[0]] = parts[1]
                    }
                }

                "translate" -> {
                    // Indent counts every leading whitespace character, so a tab counts as one.
                    // Indents other than 2, 4 and 6 are ignored.
                    val indent = raw.length - raw.trimStart().length
                    when (indent) {
                        2 -> {
                            // Flush the pending language entry, then the previous group.
                            if (activeLang.isNotEmpty() && trueText.isNotEmpty()) {
                                langMap[activeLang] = BoolTranslation(trueText, falseText)
                            }
                            if (group.isNotEmpty() && langMap.isNotEmpty()) {
                                // Each group stores its own snapshot, so later edits to langMap
                                // cannot reach it.
                                translations[group] = langMap.toMap()
                                langMap = LinkedHashMap()
                            }
                            group = trim.substringBefore(":")
                            activeLang = ""
                        }

                        4 -> {
                            // Flush the previous language entry.
                            if (activeLang.isNotEmpty() && trueText.isNotEmpty()) {
                                langMap[activeLang] = BoolTranslation(trueText, falseText)
                            }
                            activeLang = trim.substringBefore(":")
                            trueText = ""
                            falseText = ""
                        }

                        6 -> {
                            val parts = trim.split(": ", limit = 2)
                            if (parts.size == 2) {
                                // Surrounding single or double quotes are removed from both key
                                // and value, e.g. "true": 'On' gives true → On.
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
        // The last language and group have no following header to flush them, so they are flushed
        // here.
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
            // The "default" group is looked up by the current language, then by zh-Hans. If
            // neither exists, boolText becomes null.
            boolText = defaultMap[lang] ?: defaultMap["zh-Hans"]
        }
    }

}
