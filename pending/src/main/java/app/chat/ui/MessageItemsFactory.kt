/*
 * Packs two unrelated no-argument actions into one callable. Each secondary constructor fixes kind
 * and places its arguments in four untyped slots, and invoke casts them back according to kind.
 * Kind 0 returns Unit after an optional copy. Any other kind returns a fresh list from buildItems,
 * reading filterText's value at call time so each call sees the current filter. Slot order differs
 * per constructor, so changing a constructor means changing the matching casts in invoke.
 */
package app.chat.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.Message
import app.xiaomi.ui.DeviceItemState
import app.xiaomi.ui.HomeRoute
import app.xiaomi.ui.HomeSelectionState
import app.xiaomi.ui.RoomDestination
import app.xiaomi.ui.SimpleRoute

/**
 * 两个动作共用的实现
 *
 * - kind 0：复制消息内容（Toast 提示后清除焦点）
 * - kind 1：按展开状态和过滤条件构建 Home/Room/Device 列表项
 */
class MessageItemsFactory private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val fourth: Any,
) : () -> Any {

    constructor(
        homes: List<HomeSelectionState>,
        homeExpanded: SnapshotStateMap<String, Boolean>,
        roomExpanded: SnapshotStateMap<String, Boolean>,
        filtering: Boolean,
        filterText: MutableState<String>,
    ) : this(1, filtering, homes, homeExpanded, roomExpanded, filterText)

    constructor(
        enabled: Boolean,
        clipboard: ClipboardManager,
        message: Message,
        context: Context,
        focusManager: FocusManager,
    ) : this(0, enabled, clipboard, message, context, focusManager)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any = when (kind) {
        0 -> {
            // When enabled is false, nothing is copied, no Toast appears and focus is kept.
            if (flag) {
                val context = third as Context
                (first as ClipboardManager).setText(AnnotatedString((second as Message).content))
                Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
                (fourth as FocusManager).clearFocus()
            }
            Unit
        }
        else -> buildItems(
            first as List<HomeSelectionState>,
            flag,
            (fourth as MutableState<String>).value,
            second as SnapshotStateMap<String, Boolean>,
            third as SnapshotStateMap<String, Boolean>,
        )
    }
}

/**
 * 构建 Home/Room/Device 列表项
 *
 * 过滤时只保留自身或子项名称包含过滤文本的项；Home 未匹配时只列出匹配的子项。
 * 非过滤时 Home 默认展开，Room 默认收起。
 */
private fun buildItems(
    homes: List<HomeSelectionState>,
    filtering: Boolean,
    filterText: String,
    homeExpanded: SnapshotStateMap<String, Boolean>,
    roomExpanded: SnapshotStateMap<String, Boolean>,
): List<Any> {
    // Surrounding spaces are ignored. An empty ft makes every contains check true, so with
    // filtering on but no text, every home, room and device is kept and nothing is narrowed.
    val ft = filterText.trim()
    val result = ArrayList<Any>()
    homes.forEachIndexed { i, home ->
        val homeMatches = if (ft.isNotEmpty()) {
            // Shared homes are matched against the name plus the shared suffix, so typing part of
            // that suffix matches every shared home.
            val homeLabel = if (home.shared) "${home.name}（共享）" else home.name
            homeLabel.contains(ft, ignoreCase = true)
        } else {
            true
        }
        val childMatches = home.rooms.any { room ->
            room.name.contains(ft, ignoreCase = true) ||
                room.devices.any { device -> device.name.contains(ft, ignoreCase = true) }
        } || home.devices.any { device -> device.name.contains(ft, ignoreCase = true) }
        // A home can be dropped only while filtering, and only if neither it nor any room or
        // device below it matches.
        if (filtering && !homeMatches && !childMatches) return@forEachIndexed

        result.add(HomeRoute(home))
        // Filtering forces children to be visible. Otherwise a home with no entry in homeExpanded
        // counts as expanded, and only an explicit false collapses it.
        val showChildren = filtering || homeExpanded[home.id] != false
        if (showChildren) {
            // If the home itself did not match, only matching children stay. Example: filter
            // "lamp", home "Flat", room "Kitchen" holding "Lamp" and "Fan" gives HomeRoute(Flat),
            // RoomDestination(Kitchen), DeviceItemState(Lamp).
            val narrowed = filtering && !homeMatches
            home.devices.filter { !narrowed || it.name.contains(ft, ignoreCase = true) }
                .forEach { result.add(DeviceItemState(it, 40, home, null)) }
            home.rooms.filter { room ->
                !narrowed || room.name.contains(ft, ignoreCase = true) ||
                    room.devices.any { device -> device.name.contains(ft, ignoreCase = true) }
            }.forEach { room ->
                result.add(RoomDestination(room))
                // Rooms default to collapsed: outside filtering, only an explicit true opens a
                // room.
                val roomOpen = filtering || roomExpanded[room.id] == true
                if (roomOpen && room.devices.isNotEmpty()) {
                    // In narrowed mode, a room whose own name matched keeps all its devices.
                    room.devices.filter { device ->
                        !narrowed || room.name.contains(ft, ignoreCase = true) ||
                            device.name.contains(ft, ignoreCase = true)
                    }.forEach { device -> result.add(DeviceItemState(device, 56, home, room)) }
                }
            }
        }
        // A spacer keyed by home id follows each home except the last one in homes.
        if (i < homes.lastIndex) result.add(SimpleRoute("spacer_${home.id}", 3))
    }
    return result
}
