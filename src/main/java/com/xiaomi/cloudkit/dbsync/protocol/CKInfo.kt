/*
 * Parcelable holder for one string, mapped by Gson to the JSON name CKDes.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as b_2

@Parcelize
data class CKInfo(
    @b_2("CKDes")
    val CKDes: String
) : Parcelable
