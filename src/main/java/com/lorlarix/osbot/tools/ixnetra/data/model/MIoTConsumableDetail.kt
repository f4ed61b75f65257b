package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 耗材详情
 */
@Serializable
data class MIoTConsumableDetail(
    val typeName: String,
    val description: String,
    val value: String,
    val leftTime: String,
    val state: Int,
    val resetState: Int,
    val totalLife: String,
    val consumableType: String,
    val exhaust: String,
    val inadeq: String
)
