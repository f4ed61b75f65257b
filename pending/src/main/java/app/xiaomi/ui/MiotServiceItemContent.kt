/*
 * Renders one service row of an expandable MIoT spec list. Tapping the row toggles its expansion
 * through toggleServiceExpanded on expandedServices. The checkbox is checked when the service is
 * not hidden and reports changes to onServiceCheckedChange with disabledServices. When clickable
 * is false, both the row tap and the checkbox are inert, though the row still renders.
 */
package app.xiaomi.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecService
import miotactions.onServiceCheckedChange
import theme.LocalAppColors

@Composable
fun MiotServiceItemContent(
    clickable: Boolean,
    index: Int,
    expanded: Boolean,
    expandedServices: SnapshotStateList<Int>,
    hidden: Boolean,
    itemCount: Int,
    disabledServices: MutableState<Set<Int>>,
    service: MIoTSpecService
) {
    // Keyed on index and expanded, so a new lambda is made whenever expansion flips. Without
    // expanded as a key, the remembered lambda would keep passing the old flag to
    // toggleServiceExpanded.
    val onToggle = remember(index, expanded) { { toggleServiceExpanded(expandedServices, index, expanded) } }
    Row(
        modifier = Modifier
            .clickable(enabled = clickable, onClick = onToggle)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox only reacts when the item itself is clickable
        Checkbox(
            checked = !hidden,
            onCheckedChange = if (clickable) {
                // Keyed only on index; the disabledServices and clickable values seen at first
                // composition for that index stay captured in the lambda.
                remember(index) { { checked: Boolean -> onServiceCheckedChange(index, disabledServices, checked) } }
            } else {
                // A null onCheckedChange turns the Checkbox into a display-only indicator.
                null
            },
            modifier = Modifier.size(dimensionResource(R.dimen.icon_ml))
        )
        Spacer(Modifier.width(dimensionResource(R.dimen.spacing_s)))
        Column(Modifier.weight(1f)) {
            // The title falls back through ifEmpty: with descriptionTrans "" and description
            // "Light" it shows "Light"; if both are empty, it shows service.name.
            Text(
                service.descriptionTrans.ifEmpty { service.description }.ifEmpty { service.name },
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
            // For index 3 and name "light", this reads "S:3 · light", cut to one line with an
            // ellipsis.
            Text(
                "S:$index · ${service.name}",
                color = LocalAppColors.current.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            itemCount.toString(),
            color = LocalAppColors.current.textSecondary,
            style = MaterialTheme.typography.labelSmall
        )
        Spacer(Modifier.width(4.dp))
        // The arrow points up when expanded and down when collapsed; it has no content
        // description.
        Icon(
            if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            null,
            modifier = Modifier.size(dimensionResource(R.dimen.spacing_xl)),
            tint = LocalAppColors.current.textSecondary
        )
    }
}
