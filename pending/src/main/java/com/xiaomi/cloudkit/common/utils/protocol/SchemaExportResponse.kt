package com.xiaomi.cloudkit.common.utils.protocol

import serialization.Json

/**
 * Top-level response; the whole schema sits under the "configuration" key.
 */
internal data class SchemaExportResponse(
    @field:Json("configuration") val configuration: ConfigurationExport,
)
