/*
 * Converts MIoTSpecEvent to and from a structured encoding of nine elements. The required ones are
 * int iid and strings name, type and description; the optional ones are descriptionTrans,
 * arguments, typeLevel, proprietary and needFilter. serialize delegates field writes to
 * MIoTSpecEvent.`write$Self` inside beginStructure and endStructure. deserialize accepts elements
 * in any decoder order, sets one bit per element in bitMask0, and passes the mask with all nine
 * values to the MIoTSpecEvent constructor. Serializers for arguments and typeLevel come from
 * MIoTSpecEvent.`$childSerializers` at indices 5 and 6.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecEvent
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.UnknownFieldException

object MIoTSpecEventSerializer : GeneratedSerializer<MIoTSpecEvent> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecEvent", this, 9).apply {
			addElement("iid", false)
			addElement("name", false)
			addElement("type", false)
			addElement("description", false)
			addElement("descriptionTrans", true)
			addElement("arguments", true)
			addElement("typeLevel", true)
			addElement("proprietary", true)
			addElement("needFilter", true)
		}

	override fun serialize(encoder: Encoder, value: MIoTSpecEvent) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		MIoTSpecEvent.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): MIoTSpecEvent {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		val typedSerial0 = MIoTSpecEvent.`$childSerializers`
		// iid starts at 0 and the two booleans at false only so that every local is assigned; the
		// mask, not these values, tells whether each was read.
		var local0 = 0
		var local1: String? = null
		var local2: String? = null
		var local3: String? = null
		var local4: String? = null
		// Nine elements need bits up to 0x100, which an Int holds with room to spare.
		var bitMask0 = 0
		var local5: List<String>? = null
		var local6: MIoTSpecTypeLevel? = null
		var local7: Boolean
		var local8: Boolean
		var done = false
		local7 = false
		local8 = false
		while (!done) {
			val elementIndex = input.decodeElementIndex(serialDesc)
			when (elementIndex) {
				CompositeDecoder.DECODE_DONE -> done = true
				0 -> {
					local0 = input.decodeIntElement(serialDesc, 0)
					bitMask0 = bitMask0 or 0x1
				}
				1 -> {
					local1 = input.decodeStringElement(serialDesc, 1)
					bitMask0 = bitMask0 or 0x2
				}
				2 -> {
					local2 = input.decodeStringElement(serialDesc, 2)
					bitMask0 = bitMask0 or 0x4
				}
				3 -> {
					local3 = input.decodeStringElement(serialDesc, 3)
					bitMask0 = bitMask0 or 0x8
				}
				4 -> {
					// descriptionTrans is optional but read with decodeStringElement, so when
					// present it must be a non-null string.
					local4 = input.decodeStringElement(serialDesc, 4)
					bitMask0 = bitMask0 or 0x10
				}
				5 -> {
					local5 = input.decodeSerializableElement(serialDesc, 5, typedSerial0[5], local5)
					bitMask0 = bitMask0 or 0x20
				}
				6 -> {
					// typeLevel uses the non-nullable decode even though local6 is typed nullable;
					// here null only means not yet read.
					local6 = input.decodeSerializableElement(serialDesc, 6, typedSerial0[6], local6)
					bitMask0 = bitMask0 or 0x40
				}
				7 -> {
					local7 = input.decodeBooleanElement(serialDesc, 7)
					bitMask0 = bitMask0 or 0x80
				}
				8 -> {
					local8 = input.decodeBooleanElement(serialDesc, 8)
					bitMask0 = bitMask0 or 0x100
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// For input with the four required elements plus needFilter, bitMask0 is 0xF | 0x100 =
		// 0x10F.
		return MIoTSpecEvent(bitMask0, local0, local1, local2, local3, local4, local5, local6, local7, local8, null)
	}

	/**
	 * Entries follow the descriptor order; reordering them would give elements the wrong
	 * serializer.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial0 = MIoTSpecEvent.`$childSerializers`
		return arrayOf(
			IntSerializer,
			StringSerializer,
			StringSerializer,
			StringSerializer,
			StringSerializer,
			typedSerial0[5],
			typedSerial0[6],
			BooleanSerializer,
			BooleanSerializer
		)
	}
}
