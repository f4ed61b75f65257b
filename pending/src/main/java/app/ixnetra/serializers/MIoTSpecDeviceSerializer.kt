/*
 * Converts MIoTSpecDevice to and from a structured encoding with required strings urn, name and
 * description, an optional string descriptionTrans, and an optional string list services. Encoding
 * hands the open structure to MIoTSpecDevice.`write$Self` and then closes it. Decoding loops on
 * decodeElementIndex until DECODE_DONE, stores each element, records it in bitMask0, and builds
 * the result with the constructor that takes the mask. deserialize and childSerializers share the
 * services list serializer through MIoTSpecDevice.`$childSerializers`[4].
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.UnknownFieldException

object MIoTSpecDeviceSerializer : GeneratedSerializer<MIoTSpecDevice> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice", this, 5).apply {
			addElement("urn", false)
			addElement("name", false)
			addElement("description", false)
			// descriptionTrans is optional but is decoded with decodeStringElement and listed as
			// plain StringSerializer, so when present it must be a non-null string.
			addElement("descriptionTrans", true)
			addElement("services", true)
		}

	override fun serialize(encoder: Encoder, value: MIoTSpecDevice) {
		val serialDesc = descriptor
		val output = encoder.beginStructure(serialDesc)
		MIoTSpecDevice.`write$Self`(value, output, serialDesc)
		output.endStructure(serialDesc)
	}

	override fun deserialize(decoder: Decoder): MIoTSpecDevice {
		val serialDesc = descriptor
		val input = decoder.beginStructure(serialDesc)
		val typedSerial0 = MIoTSpecDevice.`$childSerializers`
		var local0: String? = null
		var local1: String? = null
		var local2: String? = null
		var local3: String? = null
		var local4: List<String>? = null
		var bitMask0 = 0
		var done = false
		// DECODE_DONE leaves the loop, and any index outside 0..4 ends decoding with
		// UnknownFieldException.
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
					local3 = input.decodeStringElement(serialDesc, 3)
					bitMask0 = bitMask0 or 0x8
				}
				4 -> {
					// The list read so far is passed as the previous value, so a format that meets
					// services twice can build on it.
					local4 = input.decodeSerializableElement(serialDesc, 4, typedSerial0[4], local4)
					bitMask0 = bitMask0 or 0x10
				}
				else -> throw UnknownFieldException(elementIndex)
			}
		}
		input.endStructure(serialDesc)
		// For input with urn, name, description and services but no descriptionTrans, bitMask0 is
		// 0x1 | 0x2 | 0x4 | 0x10 = 0x17.
		return MIoTSpecDevice(bitMask0, local0, local1, local2, local3, local4, null)
	}

	/**
	 * The four StringSerializer entries and the services serializer follow the addElement order,
	 * which the descriptor relies on.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		val typedSerial0 = MIoTSpecDevice.`$childSerializers`
		return arrayOf(
			StringSerializer,
			StringSerializer,
			StringSerializer,
			StringSerializer,
			typedSerial0[4]
		)
	}
}
