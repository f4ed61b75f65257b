/*
 * Renders one row of a lazy list by switching on the runtime type of items[index]. Homes and rooms
 * get a checkbox row whose toggle flips an entry in a shared snapshot map keyed by the item's
 * name, devices get a chip, and SimpleRoute gets a fixed-width spacer. Every click handler reads
 * onClick and selectedIndex when it fires, not at composition, so replacing either state's value
 * takes effect without rebuilding the lambdas. The two maps default differently: a home missing
 * from toggleStates counts as true, a room missing from checkStates counts as false.
 */
package app.xiaomi.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.width
import app.layout.AppUtils
import app.ui.common.AppUtils as CommonAppUtils
import com.lorlarix.osbot.R

/**
 * LazyColumn item content for the Xiaomi home, room and device lists.
 */
class SettingsItemsContent(
    private val items: List<RouteBase>,
    private val toggleStates: SnapshotStateMap<String, Boolean>,
    private val checkStates: SnapshotStateMap<String, Boolean>,
    private val selectable: Boolean,
    private val selectedIndex: MutableState<Int>,
    private val onClick: MutableState<(Int) -> Unit>,
) {
    /**
     * Must be called during composition with an index inside items, since an out-of-range index
     * throws at the list lookup. An item of any other type renders nothing.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        when (item) {
            is HomeRoute -> {
                val config = item.config
                val selected = selectedIndex.value
                val homeName = item.config.homeName
                // Homes are expanded unless switched off
                val selectedState = toggleStates[homeName] ?: true
                // Keyed on item, so the lambda is rebuilt when this slot shows a different home.
                // It reads the name again at click time, so the first click on a home missing from
                // the map stores false.
                val onTogglePrinter = remember(item) {
                    { toggleStates[item.config.homeName] = !(toggleStates[item.config.homeName] ?: true) }
                }
                // Remembered with no key, so one lambda survives across recompositions. It still
                // calls the newest handler with the newest index because it dereferences both
                // states each time it runs.
                val onItemClick = remember {
                    { onClick.value(selectedIndex.value) }
                }
                CommonAppUtils.showHomeCheckbox(
                    homeConfig = config,
                    selectedIndex = selected,
                    isSelectedHome = selectedState,
                    onClick = onTogglePrinter,
                    onCheckboxClick = onItemClick
                )
            }
            is RoomDestination -> {
                val state = item.state
                val selected = selectedIndex.value
                val roomName = item.state.roomName
                // A room missing from checkStates counts as unchecked, which is the opposite
                // default from homes.
                val selectedState = checkStates[roomName] ?: false
                // The first click on a room missing from the map stores true.
                val onTogglePrinter = remember(item) {
                    { checkStates[item.state.roomName] = !(checkStates[item.state.roomName] ?: false) }
                }
                val onItemClick = remember {
                    { onClick.value(selectedIndex.value) }
                }
                // selectable is passed as isDevicePage, so the same room row can be drawn
                // differently depending on the page that builds this content.
                CommonAppUtils.showRoomCheckbox(
                    roomInfo = state,
                    selectedIndex = selected,
                    isSelectedRoom = selectedState,
                    isDevicePage = selectable,
                    onClick = onTogglePrinter,
                    onCheckboxClick = onItemClick
                )
            }
            is DeviceItemState -> {
                val selection = item.selection
                val selected = selectedIndex.value
                // The item's weight field is what is passed as isSelectedDevice.
                val weight = item.weight
                val onItemClick = remember(item) {
                    { onClick.value(selectedIndex.value) }
                }
                CommonAppUtils.showDeviceChip(
                    cookieList = selection,
                    selectedIndex = selected,
                    isSelectedDevice = weight,
                    onClick = onItemClick
                )
            }
            is SimpleRoute -> {
                // Spacer item at the end
                Spacer(modifier = Modifier.width(
                    AppUtils.getDimensionDp(R.dimen.spacing_s)
                ))
            }
        }
    }
}
