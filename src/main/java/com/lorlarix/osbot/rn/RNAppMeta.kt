package com.lorlarix.osbot.rn

import kotlinx.serialization.Serializable

/**
 * RN 应用元数据
 */
@Serializable
data class RNAppMeta(
    val name: String,
    val description: String,
    val enabled: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
