/*
 * Encodes and decodes DeviceFilterConfig as a two-element structure, homes and updatedAt, both
 * optional. serialize opens the structure, lets the model's write$Self$app_release write the
 * fields, then closes it. deserialize reads elements in whatever order the decoder reports them
 * and sets one bit of seenMask per element found, then passes the mask with the values to the
 * model constructor. The list serializer for homes comes from the model's $childSerializers, so
 * element index 0 in the descriptor, the mask bit 1 and slot 0 of that array must stay aligned.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object DeviceFilterConfigSerializer : GeneratedSerializer<DeviceFilterConfig> {
    /**
     * The count 2 must equal the number of addElement calls; true marks each element optional, so
     * input may leave out either one.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig", this, 2).apply {
        addElement("homes", true)
        addElement("updatedAt", true)
    }

    override fun serialize(encoder: Encoder, value: DeviceFilterConfig) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // The write call must sit between beginStructure and endStructure, or the encoder's
        // structure nesting is left unbalanced.
        DeviceFilterConfig.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DeviceFilterConfig {
        val compositeDecoder = decoder.beginStructure(descriptor)
        val serializers = DeviceFilterConfig.`$childSerializers`
        // Bit mask of the elements that were present in the input
        var seenMask = 0
        var homes: List<Any?>? = null
        // These starting values are what reach the constructor when an element is absent: homes
        // stays null and updatedAt stays 0L, with its mask bit clear.
        var updatedAt = 0L
        var done = false
        while (!done) {
            // The decoder returns -1 when no elements remain; any index other than 0, 1 or -1 ends
            // decoding with UnknownFieldException.
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> done = true
                0 -> {
                    // The previous homes value is passed in, so a repeated key can be merged by
                    // the decoder; homes alone gives mask 1, and both elements give 3.
                    homes = compositeDecoder.decodeSerializableElement(descriptor, 0, serializers[0], homes) as List<Any?>?
                    seenMask = seenMask or 1
                }
                1 -> {
                    updatedAt = compositeDecoder.decodeLongElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        return DeviceFilterConfig(seenMask, homes, updatedAt, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = DeviceFilterConfig.`$childSerializers`
        // Slot order matches the descriptor: the shared list serializer for homes, then a plain
        // Long for updatedAt.
        return arrayOf(serializers[0], Long.serializer())
    }
}
