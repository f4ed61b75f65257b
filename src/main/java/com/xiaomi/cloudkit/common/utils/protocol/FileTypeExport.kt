/*
 * Gson maps the JSON keys "internal" and "external" onto this pair of parts.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName as Json

data class FileTypeExport(
    @field:Json("internal") val internal: Internal,
    @field:Json("external") val external: External,
)
