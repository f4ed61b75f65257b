/*
 * Gson model holding a list of path strings.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

data class External(
    @SerializedName("path")
    val path: List<String>
)
