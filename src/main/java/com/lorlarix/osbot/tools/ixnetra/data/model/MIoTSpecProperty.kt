/*
 * Serializable description of one spec property, holding its identifiers, value format, optional
 * unit, range or value list, and access modes, with mutable classification flags that can be set
 * after decoding.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * SPEC 属性定义
 */
@Serializable
data class MIoTSpecProperty(
    val iid: Int,
    val name: String,
    val type: String,
    val description: String,
    val descriptionTrans: String = "",
    val format: String,
    val access: List<String>,
    val unit: String? = null,
    val valueRange: MIoTSpecValueRange? = null,
    val valueList: List<MIoTSpecValueListItem>? = null,
    var typeLevel: MIoTSpecTypeLevel = MIoTSpecTypeLevel.UNKNOWN,
    var proprietary: Boolean = false,
    var needFilter: Boolean = false
) {
    /**
     * Each flag is an exact, case-sensitive match against the access strings, recomputed on every
     * read, so an empty access list makes all three false.
     */
    val notifiable: Boolean get() = access.contains("notify")
    val readable: Boolean get() = access.contains("read")
    val writable: Boolean get() = access.contains("write")
}
