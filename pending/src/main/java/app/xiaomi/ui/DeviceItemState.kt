/*
 * Holds one device's selection, progress and room as a RouteBase entry.
 */
package app.xiaomi.ui

class DeviceItemState(
    val source: DeviceSelectionState,
    val progress: Float,
    home: HomeSelectionState,
    val room: RoomState
) : RouteBase(a7.b_2.i("dev_", source.did), 2)
