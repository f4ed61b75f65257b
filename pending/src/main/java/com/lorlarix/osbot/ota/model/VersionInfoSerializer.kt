package com.lorlarix.osbot.ota.model

import kotlinx.serialization.Serializable

// ==================== 数据类 ====================
/**
 * 版本信息
 * @property version 版本名称
 * @property versionCode 版本号
 * @property url 下载地址
 * @property changeLog 更新日志
 */
@Serializable
data class VersionInfo(
    val version: String,
    val versionCode: Int,
    val url: String,
    val changeLog: String = ""
)
