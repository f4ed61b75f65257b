/*
 * Converts MiServiceTokenInfo to and from a structured encoding of five string elements, where
 * serviceToken, ssecurity and cUserId are required and userId and passToken are optional.
 * serialize lets MiServiceTokenInfo.`write$Self` write between beginStructure and endStructure.
 * deserialize reads each element as a string, sets its bit in bitMask0, and calls the
 * MiServiceTokenInfo constructor with the mask and the five values. Because every element is a
 * plain string, no entry from a `$childSerializers` array is needed.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.UnknownFieldException

object MiServiceTokenInfoSerializer : GeneratedSerializer<MiServiceTokenInfo> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo", this, 5).apply {
			addElement("serviceToken", false)
			addElement("ssecurity", false)
			addElement("cUserId", false)
			addElement("userId", true)
			addElement("passToken", true)
		}

	override fun serialize(encoder: Encoder, value: MiServiceTokenInfo) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		MiServiceTokenInfo.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): MiServiceTokenInfo {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		// All five locals start null; any element not read stays null and its mask bit stays
		// clear.
		var local0: String? = null
		var local1: String? = null
		var local2: String? = null
		var local3: String? = null
		var local4: String? = null
		var bitMask0 = 0
		var done = false
		while (!done) {
			val elementIndex = input.decodeElementIndex(serialDesc)
			when (elementIndex) {
				// The loop ends only on DECODE_DONE, so the same element seen twice simply
				// overwrites the earlier string.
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
					// userId and passToken are optional yet decoded with decodeStringElement, so
					// input may omit them but may not give them as null.
					local3 = input.decodeStringElement(serialDesc, 3)
					bitMask0 = bitMask0 or 0x8
				}
				4 -> {
					local4 = input.decodeStringElement(serialDesc, 4)
					bitMask0 = bitMask0 or 0x10
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// With only the three required elements bitMask0 is 0x7; with all five it is 0x1F.
		return MiServiceTokenInfo(bitMask0, local0, local1, local2, local3, local4, null)
	}

	/**
	 * Five non-nullable StringSerializer entries, one per element in descriptor order.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer)
}
