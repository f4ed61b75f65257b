package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * Per-device override of the spec filter rules.
 */
@Serializable
data class DeviceSpecOverride(
    val useCustom: Boolean = false,
    val customRules: SpecFilterRules? = null,
)
