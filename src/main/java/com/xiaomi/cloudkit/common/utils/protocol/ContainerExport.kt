/*
 * Gson model for one container in an exported configuration, with its identifiers and schema
 * version.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

/**
 * The nullable fileType lets a container omit file settings, while recordType is a list.
 */
data class ContainerExport(
    @SerializedName("schemaVersion")
    val schemaVersion: Int,
    @SerializedName("containerName")
    val containerName: String,
    @SerializedName("containerId")
    val containerId: Int,
    @SerializedName("recordZoneId")
    val recordZoneId: Int,
    @SerializedName("e2eeType")
    val e2eeType: Int,
    @SerializedName("recordType")
    val recordType: List<RecordTypeExport>,
    @SerializedName("fileType")
    val fileType: FileTypeExport?
)
