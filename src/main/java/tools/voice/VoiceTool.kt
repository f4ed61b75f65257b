/*
 * One ToolDefinition2 class backs three tools, picked by kind when it is built: listing catalog
 * voices, switching the TTS speaker stored in SettingsDataStore, and rebuilding the prompt held by
 * PromptManager. Each constructor fixes the name, description and JSON-schema parameters the tool
 * advertises, and keeps its dependency as Any. execute dispatches on kind, and each handler casts
 * store back to the type it needs, so the constructor used must match the kind. All three handlers
 * catch any Exception and return a ToolFailure whose second argument is false instead of throwing.
 */
package tools.voice

import android.util.Log
import app.callagent.VoiceCatalog
import app.calls.data.SettingsDataStore
import app.prompt.PromptManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * 工具组：列出可用音色、切换 TTS 语音、从文件重新加载提示词。
 *
 * 三个工具共用同一个类，通过 kind 参数区分行为。
 */
class VoiceTool : ToolDefinition2 {
    private val kind: Int        // 0=列出, 1=切换, 其他=重新加载提示词
    /**
     * Holds a PromptManager or a SettingsDataStore, depending on the constructor, and each handler
     * casts it to the type it expects.
     */
    private val store: Any
    override val loadMode: ToolLoadMode
    override val name: String
    override val description: String
    override val parameters: JsonObject
    override val id: String? = null
    /**
     * The title is simply the description text.
     */
    override val title: String get() = description
    override val tags: List<String> = emptyList()
    override val isAvailable: Boolean = false

    constructor(promptManager: PromptManager) {
        // Fixed at 2 so that execute routes this instance to reloadPrompt.
        kind = 2
        store = promptManager
        loadMode = ToolLoadMode.ON_DEMAND
        name = "reload_prompt"
        description = "Reload osagent_prompt.txt from file system into current settings. Use this when the prompt file has been edited externally and needs to be refreshed."
        parameters = buildJsonObject {
            put("type", "object")
            // The empty properties object with no required list means the tool takes no arguments.
            put("properties", buildJsonObject { })
        }
    }

    constructor(settingsDataStore: SettingsDataStore, kind: Int) {
        this.kind = kind
        store = settingsDataStore
        loadMode = ToolLoadMode.ON_DEMAND
        // Only kind 1 gets the set_tts_voice schema. Every other value advertises list_tts_voices,
        // while execute sends only kind 0 to listVoices.
        when (kind) {
            1 -> {
                name = "set_tts_voice"
                description = "Switch TTS voice. Accepts voice name (Chinese) or voice_type ID."
                parameters = buildJsonObject {
                    put("type", "object")
                    put("properties", buildJsonObject {
                        put("voice", buildJsonObject {
                            put("type", "string")
                            put("description", "Voice name (e.g. '云舟 2.0', '可爱女生') or voice_type ID (e.g. 'zh_male_m191_uranus_bigtts')")
                        })
                    })
                    // Marks voice as required in the schema. switchVoice also checks for it at run
                    // time.
                    put("required", buildJsonArray { add(JsonPrimitive("voice")) })
                }
            }
            else -> {
                name = "list_tts_voices"
                description = "List available TTS voices. Returns voice names, genders, and categories, with the current voice marked."
                parameters = buildJsonObject {
                    put("type", "object")
                    put("properties", buildJsonObject {
                        put("category", buildJsonObject {
                            put("type", "string")
                            put("description", "Filter by category: '通用' or '角色扮演'. If omitted, returns all voices.")
                        })
                    })
                }
            }
        }
    }

    override suspend fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        return when (kind) {
            0 -> listVoices(input)
            1 -> switchVoice(input)
            else -> reloadPrompt()
        }
    }

    private suspend fun listVoices(input: JsonObject): ToolResult {
        return try {
            // If category is absent, all voices are listed. A value that is not a JSON primitive
            // makes jsonPrimitive throw, which the catch below turns into a ToolFailure.
            val category = input["category"]?.jsonPrimitive?.content
            val filtered = if (category != null) {
                // The match must be exact, so an unknown category leaves the list empty and yields
                // the success message below instead of a failure.
                VoiceCatalog.VOICES.filter { it.category == category }
            } else {
                VoiceCatalog.VOICES
            }
            if (filtered.isEmpty()) {
                return ToolSuccess("No voices found for category: $category")
            }
            // Reads only the current speaker id from the flow, then stops collecting.
            val current = (store as SettingsDataStore).ttsSpeakerFlow.first() as String
            // groupBy keeps categories in the order they first appear in the catalog.
            val grouped = filtered.groupBy { it.category }
            val text = buildString {
                grouped.forEach { (cat, list) ->
                    append("【$cat】\n")
                    list.forEach { v ->
                        val marker = if (v.id == current) " ✓" else ""
                        append("  ${v.name}（${v.gender}，${v.language}）$marker\n")
                        append("    ID: ${v.id}\n")
                    }
                    append("\n")
                }
                // Falls back to the raw stored id when it is not in the catalog. For example, a
                // filter of 通用 with two matching voices produces the header, two name lines each
                // followed by an ID line, a blank line, and then the current-voice line.
                val currentVoice = VoiceCatalog.findVoiceById(current)
                append("当前音色：${currentVoice?.name ?: current}")
            }
            ToolSuccess(text)
        } catch (e: Exception) {
            ToolFailure("Failed to list TTS voices: ${e.message}", false)
        }
    }

    private suspend fun switchVoice(input: JsonObject): ToolResult {
        return try {
            val voiceInput = input["voice"]?.jsonPrimitive?.content
                ?: return ToolFailure("Parameter 'voice' is required", false)

            // Lookup by id comes first, so a string that matches one voice's id and another
            // voice's name picks the id match.
            val voice = VoiceCatalog.findVoiceById(voiceInput)
                ?: VoiceCatalog.findVoiceByName(voiceInput)
                ?: return ToolFailure(buildString {
                    append("未找到音色「${voiceInput}」。可用音色：")
                    // The failure text lists every catalog voice, not just the filtered ones, so
                    // the caller can retry with a valid value.
                    VoiceCatalog.VOICES.forEach { append("\n  ${it.name}（${it.id}）") }
                }, false)

            (store as SettingsDataStore).setTtsSpeaker(voice.id)
            ToolSuccess("已切换到音色「${voice.name}」（${voice.gender}，${voice.category}）")
        } catch (e: Exception) {
            ToolFailure("Failed to set TTS voice: ${e.message}", false)
        }
    }

    private fun reloadPrompt(): ToolResult {
        return try {
            val promptManager = store as PromptManager
            // Assigning value publishes the rebuilt prompt to anyone collecting promptFlow.
            promptManager.promptFlow.value = promptManager.buildPrompt()
            Log.i("PromptManager", "Prompt reloaded from file")
            ToolSuccess("Prompt reloaded successfully")
        } catch (e: Exception) {
            ToolFailure("Failed to reload prompt: ${e.message}", false)
        }
    }
}
