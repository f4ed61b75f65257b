/*
 * Encodes and decodes McpMIoTManualScene as a structure of three required elements: sceneId and
 * sceneName as strings, and state as a boolean. serialize brackets the model's
 * write$Self$app_release with beginStructure and endStructure. deserialize reads elements in any
 * order until the decoder reports -1 and sets bits 1, 2 and 4 as each one appears. It then passes
 * the mask, the values and a trailing null to the model constructor. No element uses a shared
 * child serializer, so childSerializers is built entirely from built-in ones.
 */
package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTManualScene
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object McpMIoTManualSceneSerializer : GeneratedSerializer<McpMIoTManualScene> {
    /**
     * None of the three elements is marked optional, so the format expects all of them in the
     * input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.ixnetra.data.model.McpMIoTManualScene", this, 3).apply {
        addElement("sceneId", false)
        addElement("sceneName", false)
        addElement("state", false)
    }

    override fun serialize(encoder: Encoder, value: McpMIoTManualScene) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        McpMIoTManualScene.`write$Self$app_release`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): McpMIoTManualScene {
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit mask of the elements that were present in the input
        var seenMask = 0
        var sceneId: String? = null
        var sceneName: String? = null
        var state = false
        var done = false
        while (!done) {
            // An index that is not 0, 1, 2 or -1 ends decoding with UnknownFieldException.
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> done = true
                0 -> {
                    sceneId = compositeDecoder.decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                1 -> {
                    sceneName = compositeDecoder.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                2 -> {
                    // If state never arrives it stays false, and only the mask bit shows that it
                    // was missing.
                    state = compositeDecoder.decodeBooleanElement(descriptor, 2)
                    seenMask = seenMask or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // With all three elements present the mask is 7; if state is missing it is 3, and state is
        // still false.
        return McpMIoTManualScene(seenMask, sceneId, sceneName, state, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Slot order mirrors the descriptor: two strings, then a boolean.
        return arrayOf(String.serializer(), String.serializer(), Boolean.serializer())
    }
}
