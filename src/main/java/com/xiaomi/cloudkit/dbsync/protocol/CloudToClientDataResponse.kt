/*
 * Holds a cloud-to-client response page: the request's identifying fields, the returned records
 * and a hasMore flag.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Parcelize can only write List<Record> if Record is a type it supports, such as a Parcelable.
 */
@Parcelize
data class CloudToClientDataResponse(
    @JsonName("pkg") val pkg: String,
    @JsonName("containerVersion") val containerVersion: String,
    @JsonName("zoneId") val zoneId: String,
    @JsonName("syncToken") val syncToken: String,
    @JsonName("records") val records: List<Record>,
    @JsonName("hasMore") val hasMore: Boolean
) : Parcelable
