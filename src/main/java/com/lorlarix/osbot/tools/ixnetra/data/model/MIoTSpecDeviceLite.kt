package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 精简的设备规格数据
 */
@Serializable
data class MIoTSpecDeviceLite(
    val iid: String,
    val description: String,
    val format: String,
    val writeable: Boolean,
    val readable: Boolean,
    val unit: String? = null,
    val valueRange: MIoTSpecValueRange? = null,
    val valueList: List<MIoTSpecValueListItem>? = null
)
