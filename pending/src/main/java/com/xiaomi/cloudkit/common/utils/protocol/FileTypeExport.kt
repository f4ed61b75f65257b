package com.xiaomi.cloudkit.common.utils.protocol

import serialization.Json

/**
 * JSON keys "internal" and "external" map to the fields of the same name.
 */
internal data class FileTypeExport(
    @field:Json("internal") val internal: Internal,
    @field:Json("external") val external: External,
)
