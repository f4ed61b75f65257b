/*
 * Converts MIoTUserInfo, four string elements named unionId, nickname, icon and uid, to and from
 * kotlinx.serialization formats. serialize lets MIoTUserInfo.write$Self write the elements inside
 * one structure. deserialize reads them in whatever order the decoder reports, flags each in a
 * bitmask, and hands the mask and the strings to the constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTUserInfo
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object MIoTUserInfoSerializer : GeneratedSerializer<MIoTUserInfo> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTUserInfo", this, 4).also {
            it.addElement("unionId", isOptional = false)
            it.addElement("nickname", isOptional = false)
            it.addElement("icon", isOptional = false)
            it.addElement("uid", isOptional = false)
        }
    override fun serialize(encoder: Encoder, value: MIoTUserInfo) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        MIoTUserInfo.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): MIoTUserInfo {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seenFields = 0
        // Locals start as null, so an element missing from the input reaches the constructor as
        // null, with its bit clear in the mask.
        var unionId: String? = null
        var nickname: String? = null
        var icon: String? = null
        var uid: String? = null
        while (true) {
            // Indices other than DECODE_DONE and 0..3 raise UnknownFieldException. A repeated
            // element keeps its last value.
            when (val decodeElementIndex = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    unionId = input.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 0x1
                }
                1 -> {
                    nickname = input.decodeStringElement(descriptor, 1)
                    seenFields = seenFields or 0x2
                }
                2 -> {
                    icon = input.decodeStringElement(descriptor, 2)
                    seenFields = seenFields or 0x4
                }
                3 -> {
                    uid = input.decodeStringElement(descriptor, 3)
                    seenFields = seenFields or 0x8
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        input.endStructure(descriptor)
        // Example: when all four elements are present, the mask is 0xF.
        return MIoTUserInfo(seenFields, unionId, nickname, icon, uid, null)
    }
    /**
     * Four StringSerializer entries, one per element in index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer
    )
}
