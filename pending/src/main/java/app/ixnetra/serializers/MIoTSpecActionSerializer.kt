/*
 * Encodes and decodes MIoTSpecAction as a ten-element structure. The first four elements, iid,
 * name, type and description, are required; the remaining six are optional. Each element index i
 * sets bit 1 shl i in seenMask, so index 9 sets 512. Scalars use the decoder's built-in Int,
 * String and Boolean reads. The two lists and typeLevel use serializers taken from slots 5, 6 and
 * 7 of the model's $childSerializers. The finished mask and all ten values go to the model
 * constructor. Reordering descriptor elements would require moving the matching when branch, mask
 * bit, constructor argument and childSerializers slot together.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecAction
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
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
object MIoTSpecActionSerializer : GeneratedSerializer<MIoTSpecAction> {
    /**
     * The count 10 must match the ten addElement calls, and the order here fixes every index used
     * below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecAction", this, 10).apply {
        addElement("iid", false)
        addElement("name", false)
        addElement("type", false)
        addElement("description", false)
        addElement("descriptionTrans", true)
        addElement("inParams", true)
        addElement("outParams", true)
        addElement("typeLevel", true)
        addElement("proprietary", true)
        addElement("needFilter", true)
    }

    override fun serialize(encoder: Encoder, value: MIoTSpecAction) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        MIoTSpecAction.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): MIoTSpecAction {
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Only slots 5, 6 and 7 of this shared array are read, for inParams, outParams and
        // typeLevel.
        val serializers = MIoTSpecAction.`$childSerializers`
        // Bit mask of the elements that were present in the input
        var seenMask = 0
        // Placeholders reach the constructor when an element is absent: 0 for iid, null for the
        // strings, lists and typeLevel, and false for both booleans.
        var iid = 0
        var name: String? = null
        var type: String? = null
        var description: String? = null
        var descriptionTrans: String? = null
        var inParams: List<Any?>? = null
        var outParams: List<Any?>? = null
        var typeLevel: MIoTSpecTypeLevel? = null
        var proprietary = false
        var needFilter = false
        var done = false
        while (!done) {
            // Elements may arrive in any order, and the loop ends only when the decoder reports
            // -1.
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> done = true
                0 -> {
                    iid = compositeDecoder.decodeIntElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                1 -> {
                    name = compositeDecoder.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                2 -> {
                    type = compositeDecoder.decodeStringElement(descriptor, 2)
                    seenMask = seenMask or 4
                }
                3 -> {
                    description = compositeDecoder.decodeStringElement(descriptor, 3)
                    seenMask = seenMask or 8
                }
                4 -> {
                    // descriptionTrans is optional but is read with a non-null string decoder, so
                    // when it is present it is never null; it stays null only when absent.
                    descriptionTrans = compositeDecoder.decodeStringElement(descriptor, 4)
                    seenMask = seenMask or 16
                }
                5 -> {
                    // The earlier list is passed in as the old value, so a repeated key goes
                    // through the decoder's merge handling.
                    inParams = compositeDecoder.decodeSerializableElement(descriptor, 5, serializers[5], inParams) as List<Any?>?
                    seenMask = seenMask or 32
                }
                6 -> {
                    outParams = compositeDecoder.decodeSerializableElement(descriptor, 6, serializers[6], outParams) as List<Any?>?
                    seenMask = seenMask or 64
                }
                7 -> {
                    // The cast is needed because the serializer comes from an array typed without
                    // a fixed element type.
                    typeLevel = compositeDecoder.decodeSerializableElement(descriptor, 7, serializers[7], typeLevel) as MIoTSpecTypeLevel?
                    seenMask = seenMask or 128
                }
                8 -> {
                    proprietary = compositeDecoder.decodeBooleanElement(descriptor, 8)
                    seenMask = seenMask or 256
                }
                9 -> {
                    needFilter = compositeDecoder.decodeBooleanElement(descriptor, 9)
                    seenMask = seenMask or 512
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // Example: the four required elements plus needFilter give 1 + 2 + 4 + 8 + 512 = 527 as
        // the mask.
        return MIoTSpecAction(seenMask, iid, name, type, description, descriptionTrans, inParams, outParams, typeLevel, proprietary, needFilter, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = MIoTSpecAction.`$childSerializers`
        // Slots 5 to 7 reuse the model's serializers, and every other slot is a built-in one; each
        // position must line up with the descriptor index.
        return arrayOf(Int.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), serializers[5], serializers[6], serializers[7], Boolean.serializer(), Boolean.serializer())
    }
}
