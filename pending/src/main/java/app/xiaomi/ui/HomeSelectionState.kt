/*
 * Groups one home's identity with an observable selected flag and mutable lists of rooms and
 * devices.
 */
package app.xiaomi.ui

import androidx.compose.runtime.MutableState

data class HomeSelectionState(
    val homeId: String,
    val homeName: String,
    val isShared: Boolean,
    val selected: MutableState<Boolean>,
    val rooms: ArrayList<Comparable<Any>>,
    val directDevices: ArrayList<Comparable<Any>>
)
