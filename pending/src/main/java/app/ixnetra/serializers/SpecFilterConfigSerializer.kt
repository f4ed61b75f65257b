/*
 * Converts SpecFilterConfig to and from a structured encoding with four optional elements:
 * typeLevelConfig, groupRules, deviceRules and the Long updatedAt. serialize hands the open
 * structure to SpecFilterConfig.`write$Self`. deserialize reads elements in decoder order, marks
 * each in bitMask0, and builds the result with the SpecFilterConfig constructor that takes the
 * mask. The two map elements use serializers from SpecFilterConfig.`$childSerializers` at indices
 * 1 and 2, while typeLevelConfig uses SpecTypeLevelConfigSerializer directly.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

object SpecFilterConfigSerializer : GeneratedSerializer<SpecFilterConfig> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig", this, 4).apply {
			addElement("typeLevelConfig", true)
			addElement("groupRules", true)
			addElement("deviceRules", true)
			addElement("updatedAt", true)
		}

	override fun serialize(encoder: Encoder, value: SpecFilterConfig) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		SpecFilterConfig.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): SpecFilterConfig {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		val typedSerial0 = SpecFilterConfig.`$childSerializers`
		// local0 holds updatedAt, which is element 3, while local1 to local3 hold elements 0 to 2;
		// the names do not follow element indices.
		var local0: Long
		var bitMask0 = 0
		var local1: SpecTypeLevelConfig? = null
		var local2: Map<String, String>? = null
		var local3: Map<String, String>? = null
		var done = false
		// The 0L start value only satisfies definite assignment; bit 0x8 records whether updatedAt
		// was read.
		local0 = 0L
		while (!done) {
			val elementIndex = input.decodeElementIndex(serialDesc)
			when (elementIndex) {
				CompositeDecoder.DECODE_DONE -> done = true
				0 -> {
					// Passing local1 as the previous value lets a format that meets
					// typeLevelConfig again build on what it already read.
					local1 = input.decodeSerializableElement(serialDesc, 0, SpecTypeLevelConfigSerializer, local1)
					bitMask0 = bitMask0 or 0x1
				}
				1 -> {
					local2 = input.decodeSerializableElement(serialDesc, 1, typedSerial0[1], local2)
					bitMask0 = bitMask0 or 0x2
				}
				2 -> {
					local3 = input.decodeSerializableElement(serialDesc, 2, typedSerial0[2], local3)
					bitMask0 = bitMask0 or 0x4
				}
				3 -> {
					local0 = input.decodeLongElement(serialDesc, 3)
					bitMask0 = bitMask0 or 0x8
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// Arguments are in element order, so local0 goes last. Input with only updatedAt gives
		// bitMask0 0x8 and leaves the other three values null here.
		return SpecFilterConfig(bitMask0, local1, local2, local3, local0, null)
	}

	/**
	 * Index 3 is LongSerializer to match updatedAt; the array must keep the addElement order.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial0 = SpecFilterConfig.`$childSerializers`
		return arrayOf(
			SpecTypeLevelConfigSerializer,
			typedSerial0[1],
			typedSerial0[2],
			LongSerializer
		)
	}
}
