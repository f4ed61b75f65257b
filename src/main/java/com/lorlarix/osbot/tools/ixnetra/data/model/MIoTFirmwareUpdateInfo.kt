package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * 固件更新信息
 */
@Serializable
data class MIoTFirmwareUpdateInfo(
    val did: String,
    val isLatest: Boolean,
    val updating: Boolean,
    val currentVersion: String,
    val latestVersion: String,
    val description: String,
    val otaProgress: Int,
    val otaStatus: String,
    val timeout: Int,
    val uploadTime: Long = 0,
    val otaType: Int = 0
)
