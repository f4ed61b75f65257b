/*
 * Gson model wrapping a list of field definitions under "field".
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

data class FieldsExport(
    @SerializedName("field")
    val field: List<FieldExport>
)
