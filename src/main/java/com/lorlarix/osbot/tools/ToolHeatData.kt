package com.lorlarix.osbot.tools

import kotlinx.serialization.Serializable

/** Tool 热值数据 */
@Serializable
data class ToolHeatData(
    val toolName: String,
    val hotValue: Double = 0.0,
    val lastAccessTime: Long = System.currentTimeMillis(),
    val totalCalls: Long = 0L,
)
