/*
 * Converts a Credential to and from a two-field structure of strings, username at index 0 and
 * password at index 1, through the generic kotlinx encoder and decoder, so any format such as Json
 * can use it. The descriptor, childSerializers, serialize and deserialize all rely on that same
 * index order.
 */
package app.browser

import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CredentialSerializer : GeneratedSerializer<Credential> {
    /**
     * Declares two elements and marks neither as optional, so a decoder treats both as required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lorlarix.osbot.tools.browser.Credential", this, 2).apply {
        addElement("username", false)
        addElement("password", false)
    }

    override fun serialize(encoder: Encoder, value: Credential) {
        val desc = descriptor
        val structureEncoder = encoder.beginStructure(desc)
        structureEncoder.encodeStringElement(desc, 0, value.username)
        structureEncoder.encodeStringElement(desc, 1, value.password)
        structureEncoder.endStructure(desc)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): Credential {
        val desc = descriptor
        val structureDecoder = decoder.beginStructure(desc)
        // Despite its name, done being true means the loop keeps reading; DECODE_DONE sets it to
        // false.
        var done = true
        // Bit mask of the fields read so far: 1 for username, 2 for password. A field that appears
        // twice keeps its last value.
        var seen = 0
        var username: String? = null
        var password: String? = null

        while (done) {
            val index = structureDecoder.decodeElementIndex(desc)
            when (index) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> {
                    username = structureDecoder.decodeStringElement(desc, 0)
                    seen = seen or 1
                }
                1 -> {
                    password = structureDecoder.decodeStringElement(desc, 1)
                    seen = seen or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }

        structureDecoder.endStructure(desc)
        // Both fields are required
        if ((seen and 3) != 3) {
            throwMissingFieldException(seen, 3, desc)
        }
        return Credential(username!!, password!!)
    }
}
