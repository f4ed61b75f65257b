/*
 * Holds the list of strings Gson reads from the JSON key "path".
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName as Json

data class Internal(
    @field:Json("path")
    val path: List<String>,
)
