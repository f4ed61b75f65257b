/*
 * Converts DeviceSpecOverride to and from a structured encoding with two optional elements: a
 * useCustom flag and a nullable customRules. serialize opens a structure, lets
 * DeviceSpecOverride.`write$Self` write the fields, then closes it. deserialize reads elements in
 * whatever order the decoder reports them, records each one it sees in a bit mask, and passes the
 * mask with the values to the DeviceSpecOverride constructor.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import ui.ChatUiHelpers
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

object DeviceSpecOverrideSerializer : GeneratedSerializer<DeviceSpecOverride> {
	/**
	 * Both elements are added with the optional flag true, so either key may be missing from
	 * input. Element indices 0 and 1 follow this addElement order, and these are the indices
	 * decodeElementIndex returns.
	 */
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride", this, 2).apply {
			addElement("useCustom", true)
			addElement("customRules", true)
		}

	override fun serialize(encoder: Encoder, value: DeviceSpecOverride) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		DeviceSpecOverride.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): DeviceSpecOverride {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		var local0: Boolean
		// Bit n marks element n as read. For input with only useCustom the mask ends as 0x1; with
		// both elements it is 0x3.
		var bitMask0 = 0
		var local1: SpecFilterRules? = null
		var done = false
		local0 = false
		while (!done) {
			val elementIndex = input.decodeElementIndex(serialDesc)
			when (elementIndex) {
				CompositeDecoder.DECODE_DONE -> done = true
				0 -> {
					local0 = input.decodeBooleanElement(serialDesc, 0)
					bitMask0 = bitMask0 or 0x1
				}
				1 -> {
					// customRules goes through the nullable decode with SpecFilterRulesSerializer,
					// so an explicit null is accepted.
					local1 = input.decodeNullableSerializableElement(serialDesc, 1, SpecFilterRulesSerializer, local1)
					bitMask0 = bitMask0 or 0x2
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		return DeviceSpecOverride(bitMask0, local0, local1, null)
	}

	/**
	 * The descriptor was built with this object and reads this array by element index, so the
	 * entries must stay in addElement order.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial1 = ChatUiHelpers.makeNullableSerializer(SpecFilterRulesSerializer)
		return arrayOf(
			BooleanSerializer,
			typedSerial1
		)
	}
}
