/*
 * Converts HomeFilterEntry to and from a structured encoding where homeId and homeName are
 * required strings and selected, selectedRoomIds and excludedDids are optional. Writing is
 * delegated to HomeFilterEntry.`write$Self` between beginStructure and endStructure. Reading loops
 * over the element indices the decoder reports, stores each value, sets one mask bit per element,
 * and hands the mask and values to the HomeFilterEntry constructor. Both deserialize and
 * childSerializers take the serializers for the two string-set elements from
 * HomeFilterEntry.`$childSerializers` by element index.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.HomeFilterEntry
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

object HomeFilterEntrySerializer : GeneratedSerializer<HomeFilterEntry> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.HomeFilterEntry", this, 5).apply {
			addElement("homeId", false)
			addElement("homeName", false)
			addElement("selected", true)
			addElement("selectedRoomIds", true)
			addElement("excludedDids", true)
		}

	override fun serialize(encoder: Encoder, value: HomeFilterEntry) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		HomeFilterEntry.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): HomeFilterEntry {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		// Entries 3 and 4 of this array serve the two Set<String> elements; the other entries are
		// not read here.
		val typedSerial0 = HomeFilterEntry.`$childSerializers`
		var local0: String? = null
		var local1: String? = null
		var local2: Boolean
		var bitMask0 = 0
		var local3: Set<String>? = null
		var local4: Set<String>? = null
		var done = false
		// The false start value only satisfies definite assignment; whether selected was actually
		// read shows in bit 0x4 of bitMask0.
		local2 = false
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
					local2 = input.decodeBooleanElement(serialDesc, 2)
					bitMask0 = bitMask0 or 0x4
				}
				3 -> {
					// The value read so far is passed as the previous value, so a format that
					// meets this element twice can build on it.
					local3 = input.decodeSerializableElement(serialDesc, 3, typedSerial0[3], local3)
					bitMask0 = bitMask0 or 0x8
				}
				4 -> {
					local4 = input.decodeSerializableElement(serialDesc, 4, typedSerial0[4], local4)
					bitMask0 = bitMask0 or 0x10
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// For input with only homeId, homeName and selected, bitMask0 is 0x1 | 0x2 | 0x4 = 0x7.
		return HomeFilterEntry(bitMask0, local0, local1, local2, local3, local4, null)
	}

	/**
	 * Entries follow the addElement order, because the descriptor resolves each element's
	 * serializer from this array by index.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial0 = HomeFilterEntry.`$childSerializers`
		return arrayOf(
			StringSerializer,
			StringSerializer,
			BooleanSerializer,
			typedSerial0[3],
			typedSerial0[4]
		)
	}
}
