// Uses serialization internals that are normally reserved for plugin-generated serializers
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.agent.event

import com.lorlarix.osbot.agent.model.AudioContent

/**
 * Hand-written serializer in the plugin layout; the descriptor, the decode loop and
 * childSerializers must list the same two elements in the same order: base64Data at 0 and mimeType
 * at 1.
 */
internal object AudioContentSerializer : kotlinx.serialization.internal.GeneratedSerializer<AudioContent> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.lorlarix.osbot.agent.model.AudioContent", this, 2).apply {
        addElement("base64Data", false)
        addElement("mimeType", true)
      }
  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: AudioContent) {
    val output = encoder.beginStructure(descriptor)
    // The model's write$Self writes the fields, so it must run between beginStructure and
    // endStructure.
    AudioContent.`write$Self`(value, output, descriptor)
    output.endStructure(descriptor)
  }
  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): AudioContent {
    val input = decoder.beginStructure(descriptor)
    // Bit i is set when element i is read: both fields give 3, base64Data alone gives 1.
    var seenFields = 0
    var field0: String? = null
    var field1: String? = null
    var decoding = true
    while (decoding) {
      // -1 ends the loop; indices may arrive in any order, and a repeated index overwrites the
      // earlier value while its bit stays set.
      val index = input.decodeElementIndex(descriptor)
      when (index) {
        -1 -> decoding = false
        0 -> { field0 = input.decodeStringElement(descriptor, 0) ; seenFields = seenFields or 1 }
        1 -> { field1 = input.decodeStringElement(descriptor, 1) ; seenFields = seenFields or 2 }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // Deserialization constructor: the mask tells which fields were present
    return AudioContent(seenFields, field0, field1, null)
  }
  /**
   * Order must match the descriptor indices, one string serializer per element.
   */
  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf<kotlinx.serialization.KSerializer<*>>(kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.StringSerializer)
}
