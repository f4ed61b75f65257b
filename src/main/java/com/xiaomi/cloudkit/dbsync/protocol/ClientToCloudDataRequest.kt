/*
 * Parcelable payload, mapped by Gson, that carries a list of records for one package, container
 * version and zone, together with a sync token and a hasMore flag.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as b_2

@Parcelize
data class ClientToCloudDataRequest(
    @b_2("pkg") val pkg : String,
    @b_2("containerVersion") val containerVersion : String,
    @b_2("zoneId") val zoneId : String,
    @b_2("syncToken") val syncToken: String,
    @b_2("records") val records: List<Record>,
    @b_2("hasMore") val hasMore: Boolean
) : Parcelable {
}
