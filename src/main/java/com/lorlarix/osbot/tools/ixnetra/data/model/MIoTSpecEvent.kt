package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * Spec事件定义
 */
@Serializable
data class MIoTSpecEvent(
    val iid: Int,                         // 事件ID
    val name: String,                     // 事件名称
    val type: String,                     // 事件类型
    val description: String,              // 事件描述
    val descriptionTrans: String = "",    // 翻译后的描述
    val arguments: List<MIoTSpecProperty> = emptyList(), // 事件参数
    var typeLevel: MIoTSpecTypeLevel = MIoTSpecTypeLevel.UNKNOWN, // 类型分级
    var proprietary: Boolean = false,     // 私有属性
    var needFilter: Boolean = false       // 需要过滤
)
