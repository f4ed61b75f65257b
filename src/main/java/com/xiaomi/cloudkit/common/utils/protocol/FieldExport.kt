/*
 * Gson model for one record field's name, type and encryption flag.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

/**
 * type is kept as a raw string, not an enum.
 */
data class FieldExport(
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("encrypted")
    val encrypted: Boolean,
)
