package com.xiaomi.cloudkit.common.utils.protocol

import serialization.Json

/**
 * Every entry under the JSON key "path" is read as a string.
 */
internal data class Internal(
    @field:Json("path")
    val path: List<String>,
)
