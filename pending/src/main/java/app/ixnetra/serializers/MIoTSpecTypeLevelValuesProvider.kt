/*
 * Supplies the MIoTSpecTypeLevel enum serializer on invoke, built from its serial name and
 * values(). The file-level suppression permits calling createSimpleEnumSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ixnetra.serializers

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import kotlinx.serialization.internal.createSimpleEnumSerializer

/** 创建 MIoTSpecTypeLevel 的枚举序列化器 */
object MIoTSpecTypeLevelValuesProvider : () -> Any {
    override fun invoke(): Any = createSimpleEnumSerializer(
        "com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel",
        MIoTSpecTypeLevel.values(),
    )
}
