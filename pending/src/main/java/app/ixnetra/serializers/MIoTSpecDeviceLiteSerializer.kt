/*
 * Converts MIoTSpecDeviceLite to and from a structured encoding of eight elements: three required
 * strings, two required booleans, and three optional nullable ones (unit, valueRange and
 * valueList). serialize wraps MIoTSpecDeviceLite.`write$Self` in beginStructure and endStructure.
 * deserialize reads elements in decoder order, tracks each in one bit of bitMask0, and passes the
 * mask and values to the MIoTSpecDeviceLite constructor. The nullable elements are decoded with
 * decodeNullableSerializableElement and listed in childSerializers through
 * ChatUiHelpers.makeNullableSerializer, so both methods must change together.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDeviceLite
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecValueRange
import ui.ChatUiHelpers
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.UnknownFieldException

object MIoTSpecDeviceLiteSerializer : GeneratedSerializer<MIoTSpecDeviceLite> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDeviceLite", this, 8).apply {
			addElement("iid", false)
			addElement("description", false)
			addElement("format", false)
			addElement("writeable", false)
			addElement("readable", false)
			addElement("unit", true)
			addElement("valueRange", true)
			addElement("valueList", true)
		}

	override fun serialize(encoder: Encoder, value: MIoTSpecDeviceLite) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		MIoTSpecDeviceLite.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): MIoTSpecDeviceLite {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		val typedSerial0 = MIoTSpecDeviceLite.`$childSerializers`
		var local0: String? = null
		var local1: String? = null
		var local2: String? = null
		var local3: Boolean
		var bitMask0 = 0
		var local4: Boolean
		var local5: String? = null
		var local6: MIoTSpecValueRange? = null
		var local7: List<String>? = null
		var done = false
		// Both booleans start false only for definite assignment; bits 0x8 and 0x10 say whether
		// writeable and readable were read.
		local3 = false
		local4 = false
		while (!done) {
			val elementIndex = input.decodeElementIndex(serialDesc)
			when (elementIndex) {
				CompositeDecoder.DECODE_DONE -> done = true
				0 -> {
					local0 = input.decodeStringElement(serialDesc, 0)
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
					local3 = input.decodeBooleanElement(serialDesc, 3)
					bitMask0 = bitMask0 or 0x8
				}
				4 -> {
					local4 = input.decodeBooleanElement(serialDesc, 4)
					bitMask0 = bitMask0 or 0x10
				}
				5 -> {
					// unit is a nullable string, so it goes through StringSerializer with the
					// nullable decode rather than decodeStringElement.
					local5 = input.decodeNullableSerializableElement(serialDesc, 5, StringSerializer, local5)
					bitMask0 = bitMask0 or 0x20
				}
				6 -> {
					// valueRange may also arrive as null; the MIoTSpecValueRangeSerializer used
					// here is the same one childSerializers lists at index 6.
					local6 = input.decodeNullableSerializableElement(serialDesc, 6, MIoTSpecValueRangeSerializer, local6)
					bitMask0 = bitMask0 or 0x40
				}
				7 -> {
					// The list serializer comes from index 7 of
					// MIoTSpecDeviceLite.`$childSerializers`, the same entry that childSerializers
					// wraps.
					local7 = input.decodeNullableSerializableElement(serialDesc, 7, typedSerial0[7], local7)
					bitMask0 = bitMask0 or 0x80
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// The eight elements use bits 0x1 to 0x80. Input with only the five required elements
		// gives 0x1F, and input with all eight gives 0xFF.
		return MIoTSpecDeviceLite(bitMask0, local0, local1, local2, local3, local4, local5, local6, local7, null)
	}

	/**
	 * Positions here must mirror the descriptor, because it resolves each element's serializer
	 * from this array.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial0 = MIoTSpecDeviceLite.`$childSerializers`
		val typedSerial1 = ChatUiHelpers.makeNullableSerializer(StringSerializer)
		val typedSerial2 = ChatUiHelpers.makeNullableSerializer(MIoTSpecValueRangeSerializer)
		val typedSerial3 = ChatUiHelpers.makeNullableSerializer(typedSerial0[7])
		return arrayOf(
			StringSerializer,
			StringSerializer,
			StringSerializer,
			BooleanSerializer,
			BooleanSerializer,
			typedSerial1,
			typedSerial2,
			typedSerial3
		)
	}
}
