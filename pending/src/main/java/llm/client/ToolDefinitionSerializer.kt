/*
 * Converts ToolDefinition to and from a structure of three required elements (name, description,
 * parameters) through the internal generated-serializer API. serialize writes the elements in
 * index order 0 to 2. deserialize accepts them in whatever order the decoder yields, records which
 * ones it has seen in a bit mask, and builds the object only once all three are present. The
 * descriptor, the element indexes and childSerializers all refer to the same three positions, so
 * they must stay aligned.
 */
package llm.client

import com.lorlarix.osbot.llm.model.ToolDefinition
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

/**
 * ToolDefinition 的序列化器，name、description、parameters 三个字段均为必填。
 */
@OptIn(InternalSerializationApi::class)
object ToolDefinitionSerializer : GeneratedSerializer<ToolDefinition> {
    /**
     * The serial name is the model class's fully qualified name, and the element count 3 must
     * match the three addElement calls below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.lorlarix.osbot.llm.model.ToolDefinition",
        ToolDefinitionSerializer,
        3
    ).apply {
        addElement("name", isOptional = false)
        addElement("description", isOptional = false)
        addElement("parameters", isOptional = false)
    }

    override fun serialize(encoder: Encoder, value: ToolDefinition) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.name)
        composite.encodeStringElement(descriptor, 1, value.description)
        composite.encodeSerializableElement(descriptor, 2, JsonObjectSerializer, value.parameters)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ToolDefinition {
        val composite = decoder.beginStructure(descriptor)
        var name: String? = null
        var description: String? = null
        var parameters: JsonObject? = null
        var index: Int
        // Bit mask of the fields seen so far: name sets 1, description sets 2 and parameters sets
        // 4, so 7 means all three arrived; with description absent the mask ends at 5.
        var readFields = 0

        while (true) {
            index = composite.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            when (index) {
                0 -> { name = composite.decodeStringElement(descriptor, 0); readFields = readFields or 1 }
                1 -> { description = composite.decodeStringElement(descriptor, 1); readFields = readFields or 2 }
                // Parameters is decoded as a raw JsonObject, and the value read so far is passed
                // along in case the key repeats.
                2 -> { parameters = composite.decodeSerializableElement(descriptor, 2, JsonObjectSerializer, parameters); readFields = readFields or 4 }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // 三个字段都必须出现，否则报告缺失字段
        if (readFields != 7) throwMissingFieldException(readFields, 7, descriptor)
        // The non-null assertions rely on the mask check above, which already guarantees that each
        // variable was assigned.
        return ToolDefinition(name!!, description!!, parameters!!)
    }

    /**
     * The order matches element indexes 0, 1 and 2 in the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            StringSerializer,
            JsonObjectSerializer
        )
    }
}
