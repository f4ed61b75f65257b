package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 属性过滤配置
 */
@Serializable
data class SpecFilterConfig(
    /** 默认类型级过滤 */
    val typeLevelConfig: SpecTypeLevelConfig = SpecTypeLevelConfig(),
    /** 分组级规则 */
    val groupRules: Map<String, SpecFilterRules> = emptyMap(),
    /** 设备级规则 */
    val deviceRules: Map<String, DeviceSpecOverride> = emptyMap(),
    /** 更新时间戳 */
    val updatedAt: Long = 0L
)
