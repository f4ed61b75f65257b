/*
 * Parcelable reply, mapped by Gson, that repeats the request's fields and adds an integer
 * opResult. When Kotlin code constructs it without these arguments, records, hasMore and opResult
 * default to an empty list, false and 0.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as b_2

@Parcelize
data class ClientToCloudDataResponse(
    @b_2("pkg") val pkg : String,
    @b_2("containerVersion") val containerVersion : String,
    @b_2("zoneId") val zoneId : String,
    @b_2("syncToken") val syncToken : String,
    @b_2("records") val records: List<Record> = listOf(),
    @b_2("hasMore") val hasMore: Boolean = false,
    @b_2("opResult") val opResult: Int = 0
)
    : Parcelable {
}
