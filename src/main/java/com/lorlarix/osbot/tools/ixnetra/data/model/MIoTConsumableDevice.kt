package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 耗材设备信息 - 对应 MIoTConsumableDevice
 */
@Serializable
data class MIoTConsumableDevice(
    val did: String,
    val name: String,
    val model: String,
    val isOnline: Boolean,
    val overallState: Int,
    val details: List<MIoTConsumableDetail>
)
