package com.lorlarix.osbot.ota.model

import kotlinx.serialization.Serializable

/**
 * Data class representing version metadata.
 *
 * @property version Human-readable version name (e.g. "1.2.3")
 * @property versionCode Integer version code used for comparison
 * @property url URL of the update payload
 * @property changeLog Change notes, empty when absent
 */
@Serializable
data class VersionInfo(
    val version: String,
    val versionCode: Int,
    val url: String,
    val changeLog: String = ""
)
