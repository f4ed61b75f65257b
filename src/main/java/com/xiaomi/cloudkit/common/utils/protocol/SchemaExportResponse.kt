/*
 * Gson model wrapping the single object under the JSON key "configuration".
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName as Json

data class SchemaExportResponse(
    @field:Json("configuration") val configuration: ConfigurationExport,
)
