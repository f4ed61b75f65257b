/*
 * Renders one lazy-list row for a service's spec entries: kind 0 reads events, kind 1 properties,
 * and any other value actions, each cast from items at the given index. Every branch builds a key
 * from serviceId and the entry's iid and checks it against the shared selected set. It then passes
 * a remembered SetToggleAction to SettingItem, so the row and its toggle read the same state.
 */
package app.xiaomi.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecAction
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecEvent
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecProperty

/**
 * List row for a service's events, properties or actions, chosen by kind;
 * toggling a row adds or removes its "service.iid" key in the selected set.
 */
internal class SpecItemContent(
    private val items: java.util.ArrayList<Any>,
    private val serviceId: Int,
    private val enabled: Boolean,
    private val selectedState: androidx.compose.runtime.MutableState<Set<String>>,
    private val kind: Int,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(`$this$items`: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        when (kind) {
            0 -> {
                val event = items[index] as MIoTSpecEvent
                // The key is serviceId, a dot, then iid; service 3 with event iid 7 gives "3.7",
                // the same string handed to SetToggleAction.
                val eventKey = "$serviceId.${event.iid}"
                val isSelected = selectedState.value.contains(eventKey)
                // Each fallback is taken only when the value before it is empty: descriptionTrans,
                // then description, then name.
                val title = event.descriptionTrans.ifEmpty { event.description }.ifEmpty { event.name }
                val summary = "E:${serviceId}.${event.iid} · ${event.name}"
                // Keyed on isSelected and eventKey, so a new action is built when membership flips
                // or the index points at another entry; otherwise the captured isSelected would go
                // stale.
                val onCheckedChange = remember(isSelected, eventKey) {
                    SetToggleAction(isSelected, eventKey, selectedState, kind = 0)
                }
                // Checked is the inverse of membership, so a key present in the set shows the row
                // unchecked.
                SettingItem(
                        title = title,
                        summary = summary,
                        checked = !isSelected,
                        onCheckedChange = onCheckedChange,
                        enabled = enabled
                )
            }
            1 -> {
                val property = items[index] as MIoTSpecProperty
                val propKey = "$serviceId.${property.iid}"
                val isSelected = selectedState.value.contains(propKey)
                var title = property.descriptionTrans
                if (title.isEmpty()) {
                    title = property.description
                }
                if (title.isEmpty()) {
                    title = property.name
                }
                var summary = "P:${serviceId}.${property.iid} · ${property.name}"
                val format = property.format
                // A non-null format is appended in brackets; service 4, iid 2, format "bool" gives
                // "P:4.2 · <name> [bool]".
                if (format != null) {
                    summary += " [$format]"
                }
                val onCheckedChange = remember(isSelected, propKey) {
                    SetToggleAction(isSelected, propKey, selectedState, kind = 1)
                }
                SettingItem(
                        title = title,
                        summary = summary,
                        checked = !isSelected,
                        onCheckedChange = onCheckedChange,
                        enabled = enabled
                )
            }
            else -> {
                // Same layout as events, with the A: prefix and kind 2 passed to SetToggleAction.
                val action = items[index] as MIoTSpecAction
                val actionKey = "$serviceId.${action.iid}"
                val isSelected = selectedState.value.contains(actionKey)
                val title = action.descriptionTrans.ifEmpty { action.description }.ifEmpty { action.name }
                val summary = "A:${serviceId}.${action.iid} · ${action.name}"
                val onCheckedChange = remember(isSelected, actionKey) {
                    SetToggleAction(isSelected, actionKey, selectedState, kind = 2)
                }
                SettingItem(
                        title = title,
                        summary = summary,
                        checked = !isSelected,
                        onCheckedChange = onCheckedChange,
                        enabled = enabled
                )
            }
        }
    }
}
