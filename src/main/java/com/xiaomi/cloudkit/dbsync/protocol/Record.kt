/*
 * A synced record as a Parcelable data class, with each field's serialized name equal to its
 * property name. The log() extension builds a readable summary that leaves contentJson out.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as BrowserActionRequest

@Parcelize
data class Record(
    @field:BrowserActionRequest("recordType") val recordType: String,
    @field:BrowserActionRequest("recordID") val recordID: String,
    @field:BrowserActionRequest("recordChangeType") val recordChangeType: Int,
    @field:BrowserActionRequest("recordChangeTag") val recordChangeTag: String?,
    @field:BrowserActionRequest("contentJson") val contentJson: Map<String, String>?,
    @field:BrowserActionRequest("updateTime") val updateTime: Long?
) : Parcelable {

    /**
     * Folds all six fields in declaration order with multiplier 31. A null recordChangeTag,
     * contentJson or updateTime adds 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = recordType.hashCode()
        result = 31 * result + recordID.hashCode()
        result = 31 * result + recordChangeType.hashCode()
        result = 31 * result + recordChangeTag.hashCode()
        result = 31 * result + (contentJson.hashCode())
        result = 31 * result + (updateTime.hashCode())
        return result
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}

fun Record.log(): String {
    // Only contentJson is left out of the string.
    return "Record(recordType='$recordType', recordID='$recordID', recordChangeType=$recordChangeType, recordChangeTag=$recordChangeTag, updateTime=$updateTime)"
}
