/*
 * Gson fills name, databaseName and fields from the same-named JSON keys.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName as Json

data class RecordTypeExport(
    @field:Json("name") val name: String,
    @field:Json("databaseName") val databaseName: String,
    @field:Json("fields") val fields: FieldsExport,
)
