/*
 * Gson model for the top level of an exported configuration.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

/**
 * Holds the package, environment and container list.
 */
data class ConfigurationExport(
    @SerializedName("pkg")
    val pkg: String,
    @SerializedName("env")
    val env: String,
    @SerializedName("container")
    val container: List<ContainerExport>,
)
