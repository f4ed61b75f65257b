/*
 * Supplies a serializer for the ToolPermissionMode enum. The file-level suppression lets it call
 * the library-internal createSimpleEnumSerializer, and each invoke builds a new one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tools3

import com.lorlarix.osbot.tools.ToolPermissionMode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createSimpleEnumSerializer

object ToolPermissionModeSerializerProvider : Function0<KSerializer<ToolPermissionMode>> {
    override fun invoke(): KSerializer<ToolPermissionMode> {
        return createSimpleEnumSerializer(
            "com.lorlarix.osbot.tools.ToolPermissionMode",
            ToolPermissionMode.values()
        )
    }
}
