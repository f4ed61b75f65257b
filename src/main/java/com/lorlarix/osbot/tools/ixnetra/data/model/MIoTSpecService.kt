package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * SPEC 服务定义
 */
@Serializable
data class MIoTSpecService(
    val iid: Int,
    val name: String,
    val type: String,
    val description: String,
    val descriptionTrans: String = "",
    val properties: List<MIoTSpecProperty> = emptyList(),
    val actions: List<MIoTSpecAction> = emptyList(),
    val events: List<MIoTSpecEvent> = emptyList(),
    var typeLevel: MIoTSpecTypeLevel = MIoTSpecTypeLevel.UNKNOWN,
    var proprietary: Boolean = false,
    var needFilter: Boolean = false
)
