// Uses serialization internals that are normally reserved for plugin-generated serializers
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.agent.event

import com.lorlarix.osbot.agent.model.VideoContent

/**
 * Serializes VideoContent as three elements in fixed order: base64Data, mimeType, fps; the
 * descriptor, the decode branches and childSerializers must keep these indices aligned.
 */
internal object VideoContentSerializer : kotlinx.serialization.internal.GeneratedSerializer<VideoContent> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.lorlarix.osbot.agent.model.VideoContent", this, 3).apply {
        addElement("base64Data", false)
        addElement("mimeType", true)
        addElement("fps", true)
      }
  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: VideoContent) {
    val output = encoder.beginStructure(descriptor)
    VideoContent.`write$Self`(value, output, descriptor)
    output.endStructure(descriptor)
  }
  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): VideoContent {
    val input = decoder.beginStructure(descriptor)
    var seenFields = 0
    var field0: String? = null
    var field1: String? = null
    // fps starts at 0, and that 0 reaches the constructor when the element is absent, with bit 4
    // left clear.
    var field2 = 0
    var decoding = true
    while (decoding) {
      // -1 ends the loop; indices may arrive in any order, and a repeated index overwrites the
      // earlier value.
      val index = input.decodeElementIndex(descriptor)
      when (index) {
        -1 -> decoding = false
        // Each branch sets bit 2^index, so base64Data plus fps without mimeType gives 1 or 4 = 5.
        0 -> { field0 = input.decodeStringElement(descriptor, 0) ; seenFields = seenFields or 1 }
        1 -> { field1 = input.decodeStringElement(descriptor, 1) ; seenFields = seenFields or 2 }
        2 -> { field2 = input.decodeIntElement(descriptor, 2) ; seenFields = seenFields or 4 }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // Deserialization constructor: the mask tells which fields were present
    return VideoContent(seenFields, field0, field1, field2, null)
  }
  /**
   * Must match the descriptor order: two string serializers, then one int serializer.
   */
  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf<kotlinx.serialization.KSerializer<*>>(kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.IntSerializer)
}
