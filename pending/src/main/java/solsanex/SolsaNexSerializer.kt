/*
 * Converts SolsaNex to and from kotlinx.serialization encoders and decoders. Encoding is handed to
 * the model's own write method inside an opened structure. Decoding reads elements by index until
 * the decoder reports done, marks each element it sees in a bit mask, and passes that mask first,
 * with the raw values, to a SolsaNex constructor. The descriptor's element order fixes both the
 * indices used in decoding and the order in childSerializers, so all three must change together.
 */
package solsanex

import com.lorlarix.osbot.multiagent.model.SolsaNex
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for [SolsaNex].
 *
 * Elements use snake_case keys (e.g. "max_iterations"); "id", "name" and "description" are required,
 * the other elements are optional.
 */
@OptIn(InternalSerializationApi::class)
object SolsaNexSerializer : GeneratedSerializer<SolsaNex> {
    /**
     * The count 9 must equal the number of addElement calls, and each element's position here is
     * its index in deserialize and childSerializers.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.multiagent.model.SolsaNex", this, 9).apply {
            addElement("id", false)
            addElement("name", false)
            addElement("description", false)
            addElement("enabled", true)
            addElement("tools", true)
            addElement("tool_blocklist", true)
            addElement("max_iterations", true)
            addElement("tags", true)
            addElement("welcome_message", true)
        }

    override fun serialize(encoder: Encoder, value: SolsaNex) {
        // The model class writes its own elements between beginStructure and endStructure, and
        // both calls use the same descriptor.
        val output = encoder.beginStructure(descriptor)
        SolsaNex.`write$Self$app_release`(value, output, descriptor)
        output.endStructure(descriptor)
    }


    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SolsaNex {
        return decoder.beginStructure(descriptor).let { desc ->
            val childSerializers = SolsaNex.`$childSerializers` as Array<KSerializer<Any>>
            // Elements missing from the input keep these initial values; for example, input with
            // only id, name and description ends with seen = 7 (1 + 2 + 4) and maxIter = 0.
            var fid: String? = null; var fname: String? = null; var fdesc: String? = null; var enabled = false
            var tools: List<String>? = null; var blocklist: List<String>? = null
            var maxIter = 0; var tags: List<String>? = null; var welcome: String? = null
            // Bit mask of the elements that were present in the input
            var seen = 0

            // Indices arrive in input order, not descriptor order; a repeated key is decoded again
            // and overwrites a scalar, while the list elements pass their previous value to the
            // decoder.
            var idx = desc.decodeElementIndex(descriptor)
            while (idx != CompositeDecoder.DECODE_DONE) {
                when (idx) {
                    // Each index n sets bit 1 shl n, so welcome_message at index 8 sets 0x100.
                    0 -> { fid = desc.decodeStringElement(descriptor, 0); seen = seen or 1 }
                    1 -> { fname = desc.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { fdesc = desc.decodeStringElement(descriptor, 2); seen = seen or 4 }
                    3 -> { enabled = desc.decodeBooleanElement(descriptor, 3); seen = seen or 8 }
                    4 -> {
                        tools = desc.decodeSerializableElement(descriptor, 4, childSerializers[4], tools) as List<String>
                        seen = seen or 0x10
                    }
                    5 -> {
                        // Only blocklist is decoded as nullable, which matches the nullable
                        // wrapper on its serializer in childSerializers.
                        blocklist = desc.decodeNullableSerializableElement(descriptor, 5, childSerializers[5], blocklist) as List<String>?
                        seen = seen or 0x20
                    }
                    6 -> { maxIter = desc.decodeIntElement(descriptor, 6); seen = seen or 0x40 }
                    7 -> {
                        tags = desc.decodeSerializableElement(descriptor, 7, childSerializers[7], tags) as List<String>
                        seen = seen or 0x80
                    }
                    8 -> { welcome = desc.decodeStringElement(descriptor, 8); seen = seen or 0x100 }
                    else -> throw UnknownFieldException(idx)
                }
                idx = desc.decodeElementIndex(descriptor)
            }

            // The structure is closed before the object is built, so an error raised while ending
            // the structure stops construction.
            desc.endStructure(descriptor)
            SolsaNex(seen, fid, fname, fdesc, enabled, tools, blocklist, maxIter, tags, welcome, null)
        }
    }

    /**
     * The order matches the descriptor indices; the list serializers come from the model's own
     * table at positions 4, 5 and 7, and only position 5 is made nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        @Suppress("UNCHECKED_CAST")
        val childSerializers = SolsaNex.`$childSerializers` as Array<KSerializer<Any>>
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Boolean.serializer(),
            childSerializers[4],
            childSerializers[5].nullable,
            Int.serializer(),
            childSerializers[7],
            String.serializer()
        )
    }
}
