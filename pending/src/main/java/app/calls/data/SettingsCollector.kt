/*
 * Adapts an upstream flow with one conversion per collector instance, chosen by caseIndex at
 * construction and applied to every emitted value. Branches 0 to 11 cast the value to a
 * PreferenceSnapshot, read one SettingsDataStore key and substitute a default when the key is
 * missing. Branch 12 turns stored MessageEntity rows into agent Message objects by decoding their
 * JSON columns. Any other index treats the value as a String and emits whether it is non-empty.
 * Each emit forwards one result and suspends until downstream.emit returns.
 */
package app.calls.data

import app.auth.FlowCollector2
import app.prefs.PreferenceSnapshot
import app.storage2.MessageEntity
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.ToolCall
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import v4.ChatUiHelpers

/**
 * Maps each upstream value according to [caseIndex] and forwards the result to [downstream].
 */
class SettingsCollector(val downstream: FlowCollector2<Any?>, val caseIndex: Int) :
    FlowCollector2<Any?> {

    // The extra argument is not used.
    constructor(downstream: FlowCollector2<Any?>, context: Any?, caseIndex: Int) : this(downstream, caseIndex)

    /**
     * The upstream value must match the type the selected branch casts to; otherwise the cast
     * throws ClassCastException out of emit and nothing is forwarded.
     */
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> {
                // Casting to String? before ?: covers both a missing key and a stored null, while
                // a stored non-String value throws instead of falling back.
                val result = (
                    value as PreferenceSnapshot
                    ).get(SettingsDataStore.ttsSpeaker) as String? ?: "zh_female_vv_uranus_bigtts"
                downstream.emit(result)
            }

            1 -> {
                val result = (
                    value as PreferenceSnapshot
                    ).get(SettingsDataStore.ttsSpeechRate) as Int? ?: 0
                downstream.emit(result)
            }

            2 -> {
                // Unlike the other preference branches, there is no cast and no default here, so a
                // missing key is emitted as null.
                downstream.emit((value as PreferenceSnapshot).get(SettingsDataStore.mifySelectedModel))
            }

            3 -> {
                val result = (
                    value as PreferenceSnapshot
                    ).get(SettingsDataStore.preferredInputMode) as String? ?: "text"
                downstream.emit(result)
            }

            4 -> {
                val result = (value as PreferenceSnapshot).get(SettingsDataStore.modelName) as String? ?: ""
                downstream.emit(result)
            }

            5 -> {
                // The set cast is unchecked, so element types are not verified here; a missing key
                // yields an empty set.
                @Suppress("UNCHECKED_CAST")
                val result =
                    (value as PreferenceSnapshot).get(SettingsDataStore.experimentalGroupsEnabled) as Set<String>? ?: emptySet()
                downstream.emit(result)
            }

            6 -> {
                val result = (
                    value as PreferenceSnapshot
                    ).get(SettingsDataStore.maxIterations) as Int? ?: 10
                downstream.emit(result)
            }

            7 -> {
                val result = (value as PreferenceSnapshot).get(SettingsDataStore.temperature) as Double? ?: 0.7
                downstream.emit(result)
            }

            8 -> {
                val result = (value as PreferenceSnapshot).get(SettingsDataStore.autoExecute) as Boolean? ?: false
                downstream.emit(result)
            }

            9 -> {
                val result = (value as PreferenceSnapshot).get(SettingsDataStore.openAiBaseUrl) as String? ?: ""
                downstream.emit(result)
            }

            10 -> {
                val result = (value as PreferenceSnapshot).get(SettingsDataStore.anthropicBaseUrl) as String? ?: ""
                downstream.emit(result)
            }

            11 -> {
                val result = (value as PreferenceSnapshot).get(SettingsDataStore.modelProviderId) as String? ?: ""
                downstream.emit(result)
            }

            12 -> {
                @Suppress("UNCHECKED_CAST")
                val result = (value as List<MessageEntity>).map {
                    // A null column skips decoding and leaves toolCalls null; malformed JSON is
                    // caught and also gives null, so one bad row does not fail the whole list.
                    val toolCalls = it.toolCallsJson?.let { json ->
                        try {
                            Json.Default.decodeFromString(
                                ChatUiHelpers.makeNullableSerializer(
                                    ListSerializer(
                                        ToolCall.serializer(),
                                    ),
                                ),
                                json,
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // Images follow the same rule: an absent column or undecodable JSON gives
                    // null.
                    val images = it.imagesJson?.let { json ->
                        try {
                            Json.Default.decodeFromString(ListSerializer(ImageContent.serializer()), json)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    Message(
                        id = it.id,
                        role = it.role,
                        content = it.content,
                        toolCalls = toolCalls,
                        toolCallId = it.toolCallId,
                        reasoningContent = it.reasoningContent,
                        images = images,
                        timestamp = it.timestamp,
                    )
                }
                downstream.emit(result)
            }

            else -> {
                // Reached for every index outside 0 to 12, including negatives; for example ""
                // emits false and "a" emits true.
                val result = (value as String).isNotEmpty()
                downstream.emit(result)
            }
        }
    }
}
