/*
 * Serializes a Feature as a structure of two string elements, title at index 0 and description at
 * index 1. Encoding hands the work to Feature's generated write method between beginStructure and
 * endStructure. Decoding reads elements in whatever order the decoder reports them and records
 * which ones arrived in a bit mask. That mask goes to the Feature constructor together with the
 * decoded values.
 */
package com.lorlarix.osbot.ui.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object FeatureSerializer : GeneratedSerializer<Feature> {

    /**
     * The false flag marks both elements as not optional. These positions must match the branch
     * indices in deserialize and the order in childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.ui.settings.Feature", FeatureSerializer, 2).apply {
        addElement("title", false)
        addElement("description", false)
    }

    override fun serialize(encoder: Encoder, value: Feature) {
        val desc = descriptor
        val dec = encoder.beginStructure(desc)
        Feature.`write$Self$app_release`(value, dec, desc)
        dec.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): Feature {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        // Bit 1 records title and bit 2 records description, so a record with both fields ends
        // with 3 and one with only a description ends with 2. The mask reaches the constructor as
        // seen1.
        var bitMask = 0
        var title: String? = null
        var description: String? = null
        var looping = true
        while (looping) {
            val index = dec.decodeElementIndex(desc)
            when (index) {
                // The loop ends only on DECODE_DONE. An index other than 0 or 1 throws
                // UnknownFieldException.
                CompositeDecoder.DECODE_DONE -> looping = false
                0 -> {
                    title = dec.decodeStringElement(desc, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    description = dec.decodeStringElement(desc, 1)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(desc)
        return Feature(
            seen1 = bitMask,
            title = title,
            description = description,
            serializationConstructorMarker = null,
        )
    }

    /**
     * Both elements use the built-in String serializer, listed in element-index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer())
    }
}
