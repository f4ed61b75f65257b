// Uses serialization internals that are normally reserved for plugin-generated serializers
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.agent.event

import com.lorlarix.osbot.agent.model.ImageContent

/**
 * Serializes ImageContent as four elements in fixed order: base64Data, mimeType, width, height;
 * the descriptor, the decode branches and childSerializers must keep these indices aligned.
 */
internal object ImageContentSerializer : kotlinx.serialization.internal.GeneratedSerializer<ImageContent> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.lorlarix.osbot.agent.model.ImageContent", this, 4).apply {
        addElement("base64Data", false)
        addElement("mimeType", true)
        addElement("width", true)
        addElement("height", true)
      }
  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: ImageContent) {
    val output = encoder.beginStructure(descriptor)
    ImageContent.`write$Self`(value, output, descriptor)
    output.endStructure(descriptor)
  }
  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ImageContent {
    val input = decoder.beginStructure(descriptor)
    var seenFields = 0
    var field0: String? = null
    var field1: String? = null
    // width and height start at 0, and that 0 reaches the constructor when the element is absent,
    // with its mask bit left clear.
    var field2 = 0
    var field3 = 0
    var decoding = true
    while (decoding) {
      // -1 ends the loop; indices may arrive in any order, and a repeated index overwrites the
      // earlier value.
      val index = input.decodeElementIndex(descriptor)
      when (index) {
        -1 -> decoding = false
        // Each branch sets bit 2^index, so a payload with base64Data and height but no mimeType or
        // width gives 1 or 8 = 9.
        0 -> { field0 = input.decodeStringElement(descriptor, 0) ; seenFields = seenFields or 1 }
        1 -> { field1 = input.decodeStringElement(descriptor, 1) ; seenFields = seenFields or 2 }
        2 -> { field2 = input.decodeIntElement(descriptor, 2) ; seenFields = seenFields or 4 }
        3 -> { field3 = input.decodeIntElement(descriptor, 3) ; seenFields = seenFields or 8 }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // Deserialization constructor: the mask tells which fields were present
    return ImageContent(seenFields, field0, field1, field2, field3, null)
  }
  /**
   * Must match the descriptor order: two string serializers, then two int serializers.
   */
  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf<kotlinx.serialization.KSerializer<*>>(kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.IntSerializer, kotlinx.serialization.internal.IntSerializer)
}
