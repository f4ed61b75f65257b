/*
 * Converts MIoTActionParam to and from a structured encoding with a required string did, required
 * ints siid and aiid, and an optional string list named in. serialize brackets
 * MIoTActionParam.`write$Self` with beginStructure and endStructure. deserialize collects elements
 * in any order the decoder gives, marks each in a bit mask, and builds the object through the
 * constructor that takes that mask. The list serializer is taken from
 * MIoTActionParam.`$childSerializers` at index 3.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTActionParam
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.UnknownFieldException

object MIoTActionParamSerializer : GeneratedSerializer<MIoTActionParam> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTActionParam", this, 4).apply {
			addElement("did", false)
			addElement("siid", false)
			addElement("aiid", false)
			// The element is named in, which is a Kotlin keyword; here it is only the key text, so
			// it needs no escaping.
			addElement("in", true)
		}

	override fun serialize(encoder: Encoder, value: MIoTActionParam) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		MIoTActionParam.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): MIoTActionParam {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		val typedSerial0 = MIoTActionParam.`$childSerializers`
		var bitMask0 = 0
		var local0: String? = null
		// The 0 start values for siid and aiid only satisfy definite assignment. Bits 0x2 and 0x4
		// record whether each was really read, so a decoded 0 and a missing value differ only in
		// the mask.
		var local1 = 0
		var local2 = 0
		var local3: List<String>? = null
		var done = false
		while (!done) {
			val elementIndex = input.decodeElementIndex(serialDesc)
			when (elementIndex) {
				CompositeDecoder.DECODE_DONE -> done = true
				0 -> {
					local0 = input.decodeStringElement(serialDesc, 0)
					bitMask0 = bitMask0 or 0x1
				}
				1 -> {
					local1 = input.decodeIntElement(serialDesc, 1)
					bitMask0 = bitMask0 or 0x2
				}
				2 -> {
					local2 = input.decodeIntElement(serialDesc, 2)
					bitMask0 = bitMask0 or 0x4
				}
				3 -> {
					// The list read so far is passed as the previous value, so a format that meets
					// in twice can build on it.
					local3 = input.decodeSerializableElement(serialDesc, 3, typedSerial0[3], local3)
					bitMask0 = bitMask0 or 0x8
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// With all four elements present bitMask0 is 0xF; with only did, siid and aiid it is 0x7.
		return MIoTActionParam(bitMask0, local0, local1, local2, local3, null)
	}

	/**
	 * The order must match the addElement order, because the descriptor looks up element
	 * serializers by index.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial0 = MIoTActionParam.`$childSerializers`
		return arrayOf(
			StringSerializer,
			IntSerializer,
			IntSerializer,
			typedSerial0[3]
		)
	}
}
