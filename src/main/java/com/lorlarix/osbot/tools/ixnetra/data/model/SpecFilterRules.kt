package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 属性过滤规则
 */
@Serializable
data class SpecFilterRules(
    /** 排除的服务 */
    val excludedServices: Set<Int> = emptySet(),
    /** 排除的属性 */
    val excludedProperties: Set<String> = emptySet(),
    /** 排除的动作 */
    val excludedActions: Set<String> = emptySet(),
    /** 排除的事件 */
    val excludedEvents: Set<String> = emptySet()
)
