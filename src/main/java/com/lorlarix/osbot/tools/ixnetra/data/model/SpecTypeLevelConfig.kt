package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 类型级过滤：只保留 typeLevel.value 不低于对应级别的服务、属性、方法和事件。
 * The defaults keep every level and proprietary entries, so an unset config filters nothing.
 */
@Serializable
data class SpecTypeLevelConfig(
    val serviceLevel: Int = 0,
    val propertyLevel: Int = 0,
    val actionLevel: Int = 0,
    val eventLevel: Int = 0,
    val showProprietary: Boolean = true
)
