/*
 * Reads and writes McpServerConfig, a thirteen-element server entry with name, url, a nested
 * connection config, headers, timeouts, flags, providers and transport. Output goes through
 * McpServerConfig's own write method in one structure. Input loops over element indices in any
 * order. Each element is decoded with a primitive decoder, with the nested
 * McpServerConnectionConfigSerializer, or, for headers and providers, with the serializers in
 * McpServerConfig.$childSerializers. Each read sets that element's bit in seenBits, and the
 * thirteen-bit mask and all locals then go to the constructor. The descriptor, the when branches
 * and childSerializers share element indices, so they must change together.
 */
package app.mcp.serializers

import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.mcp.model.McpServerConnectionConfig
import kotlinx.serialization.GeneratedSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import v4.ChatUiHelpers

object McpServerConfigSerializer : GeneratedSerializer<McpServerConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.mcp.model.McpServerConfig", McpServerConfigSerializer, 13).apply {
            // Only name is required; the other twelve elements may be absent from input.
            addElement("name", false)
            addElement("url", true)
            addElement("config", true)
            addElement("type", true)
            addElement("description", true)
            addElement("enabled", true)
            addElement("headers", true)
            // timeout and timeout_seconds are separate elements: the first is a nullable Long at
            // index 7, the second a non-null Int at index 8.
            addElement("timeout", true)
            addElement("timeout_seconds", true)
            addElement("tool_prefix", true)
            addElement("reconnect", true)
            addElement("providers", true)
            addElement("transport", true)
        }

    override fun serialize(encoder: Encoder, value: McpServerConfig) {
        val compositeOutput = encoder.beginStructure(descriptor)
        McpServerConfig.`write$Self$app_release`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): McpServerConfig {
        // The model's own serializers, indexed by element position; only slots 6 and 11 are read
        // here.
        val childSers = McpServerConfig.`$childSerializers`
        // bit n is set once element n has been read
        var seenBits = 0
        var decodedName: String? = null
        var decodedUrl: String? = null
        var decodedConfig: McpServerConnectionConfig? = null
        var decodedType: String? = null
        var decodedDescription: String? = null
        // Primitive locals start at false or 0 until their element is read; the matching bit in
        // seenBits records whether that start value was replaced.
        var decodedEnabled = false
        var decodedHeaders: Map<String, String>? = null
        var decodedTimeout: Long? = null
        var decodedTimeoutSeconds = 0
        var decodedToolPrefix = false
        var decodedReconnect = false
        var decodedProviders: List<String>? = null
        var decodedTransport: String? = null
        val compositeInput = decoder.beginStructure(descriptor)
        var continueDecoding = true
        while (continueDecoding) {
            val index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueDecoding = false
                0 -> {
                    decodedName = compositeInput.decodeStringElement(descriptor, 0)
                    seenBits = seenBits or 1
                }

                1 -> {
                    decodedUrl = compositeInput.decodeStringElement(descriptor, 1)
                    seenBits = seenBits or 2
                }

                2 -> {
                    // The nested config is decoded with the current value as the previous one; a
                    // JSON null leaves it null but still sets bit 4.
                    decodedConfig = compositeInput.decodeNullableSerializableElement(descriptor, 2, McpServerConnectionConfigSerializer, decodedConfig)
                    seenBits = seenBits or 4
                }

                3 -> {
                    decodedType = compositeInput.decodeStringElement(descriptor, 3)
                    seenBits = seenBits or 8
                }

                4 -> {
                    decodedDescription = compositeInput.decodeStringElement(descriptor, 4)
                    seenBits = seenBits or 16
                }

                5 -> {
                    decodedEnabled = compositeInput.decodeBooleanElement(descriptor, 5)
                    seenBits = seenBits or 32
                }

                6 -> {
                    // Uses the non-nullable decode with the slot-6 serializer; the cast restores
                    // the map type that the untyped array loses.
                    decodedHeaders = compositeInput.decodeSerializableElement(descriptor, 6, childSers[6], decodedHeaders) as Map<String, String>?
                    seenBits = seenBits or 64
                }

                7 -> {
                    // A JSON null timeout still sets bit 128, so the bit records that the key was
                    // present, not that the value is non-null.
                    decodedTimeout = compositeInput.decodeNullableSerializableElement(descriptor, 7, LongSerializer, decodedTimeout)
                    seenBits = seenBits or 128
                }

                8 -> {
                    decodedTimeoutSeconds = compositeInput.decodeIntElement(descriptor, 8)
                    seenBits = seenBits or 256
                }

                9 -> {
                    decodedToolPrefix = compositeInput.decodeBooleanElement(descriptor, 9)
                    seenBits = seenBits or 512
                }

                10 -> {
                    decodedReconnect = compositeInput.decodeBooleanElement(descriptor, 10)
                    seenBits = seenBits or 1024
                }

                11 -> {
                    // Same pattern as headers, using slot 11 of the model's serializers for the
                    // providers list.
                    decodedProviders = compositeInput.decodeSerializableElement(descriptor, 11, childSers[11], decodedProviders) as List<String>?
                    seenBits = seenBits or 2048
                }

                12 -> {
                    decodedTransport = compositeInput.decodeStringElement(descriptor, 12)
                    seenBits = seenBits or 4096
                }

                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: input with name, url and enabled gives seenBits 1 or 2 or 32 = 35; every other
        // local keeps its starting value.
        return McpServerConfig(
            seenBits,
            decodedName,
            decodedUrl,
            decodedConfig,
            decodedType,
            decodedDescription,
            decodedEnabled,
            decodedHeaders,
            decodedTimeout,
            decodedTimeoutSeconds,
            decodedToolPrefix,
            decodedReconnect,
            decodedProviders,
            decodedTransport,
            null
        )
    }

    /**
     * Slots 6 and 11 reuse the model's own serializers, so the map and list element types match
     * those used in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSers = McpServerConfig.`$childSerializers`
        return arrayOf(
            StringSerializer,
            StringSerializer,
            ChatUiHelpers.makeNullableSerializer(McpServerConnectionConfigSerializer),
            StringSerializer,
            StringSerializer,
            BooleanSerializer,
            childSers[6],
            ChatUiHelpers.makeNullableSerializer(LongSerializer),
            IntSerializer,
            BooleanSerializer,
            BooleanSerializer,
            childSers[11],
            StringSerializer
        )
    }
}
