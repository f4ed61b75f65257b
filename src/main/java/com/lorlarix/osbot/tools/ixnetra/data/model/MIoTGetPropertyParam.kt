package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 获取设备属性参数
 */
@Serializable
data class MIoTGetPropertyParam(
    val did: String,
    val siid: Int,
    val piid: Int
)
