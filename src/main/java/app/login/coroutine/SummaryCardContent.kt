/*
 * Draws a summary card: an optional title section, then, when there are action items, a checklist
 * of those items and a confirm button that runs them. The lists stepStatuses, checked and notes
 * run parallel to items and are read by the same index, so each needs at least items.size entries
 * or the row loop throws IndexOutOfBoundsException. They are SnapshotStateList instances, so any
 * write to them, whether from a row tap or from the coroutine the button starts, recomposes the
 * card with the new state. Callers show the card by invoking an instance inside a composable.
 */
package app.login.coroutine

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.ui.toolDisplayName
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import app.ui.theme.ErrorRed
import app.ui.theme.SuccessGreen
import com.lorlarix.osbot.ui.settings.AppColorPalettes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.tools3.ToolRegistry

/**
 * The card reads the three state lists but does not copy them. The button hands the same list
 * instances to executeTools, so any update made there shows up in these rows.
 */
internal class SummaryCardContent(
    private val title: String?,
    private val items: List<ActionItemDisplay>,
    private val isActive: Boolean,
    private val isCompact: Boolean,
    private val stepStatuses: SnapshotStateList<RunState>,
    private val checked: SnapshotStateList<Boolean>,
    private val notes: SnapshotStateList<String?>,
    private val controller: ToolRegistry,
    private val onAction: CoroutineScope,
    private val context: Context
) {
    /**
     * Because this is the invoke operator, a caller writes card() inside composition. Reading list
     * entries here subscribes this scope to those snapshot entries.
     */
    @Composable
    operator fun invoke() {
        val colors = AppColorPalettes.current

        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // The title section appears only for a non-null, non-blank title. The header label is
            // fixed text, and the title itself is shown as body text under it.
            title
                ?.takeIf { !it.isBlank() }
                ?.let { t ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "📊", fontSize = 16.sp)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "通话总结",
                            color = colors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        t,
                        color = colors.textPrimary,
                        style = TextStyle(
                            fontSize = 14.sp,
                            lineHeight = 21.sp
                        )
                    )
                }


            // With an empty items list the checklist, badge and button are all skipped, so the
            // card shows at most the title section.
            if (items.isNotEmpty()) {
                // This is the same test as the one at the title section, because isNullOrBlank
                // matches null or isBlank. The divider therefore appears only when a title was
                // actually drawn above it.
                if (!title.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(14.dp))
                    HorizontalDivider(
                        thickness = 0.5.dp,
                        color = colors.textSecondary.copy(alpha = 0.15f)
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "📋", fontSize = 16.sp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        "待办事项",
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The badge shows the total item count, not the number checked. For example,
                    // with three items of which one is checked, it shows "3".
                    Spacer(modifier = Modifier.width(6.dp))
                    // Item count badge
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFFF9800).copy(alpha = 0.15f)
                    ) {
                        Text(
                            items.size.toString(),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = Color(0xFFFF9800),
                            fontSize = 12.sp
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))

                // The index from forEachIndexed is the key into stepStatuses, checked and notes,
                // which is why those lists must line up with items.
                items.forEachIndexed { index, item ->
                    val runStatus = stepStatuses[index]


                    // A row can be tapped only while its item is IDLE, and a tap flips
                    // checked[index]. Once an item is RUNNING or finished, taps do nothing, so the
                    // selection stays frozen for that item.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(
                                enabled = runStatus == RunState.IDLE,
                                onClick = { checked[index] = !checked[index] }
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each state has its own 24dp leading indicator: a checkbox when IDLE, a
                        // spinner when RUNNING and a check icon on SUCCESS. Any other RunState
                        // value falls into else and gets the error icon.
                        when (runStatus) {
                            RunState.IDLE -> Checkbox(
                                checked = checked[index],
                                onCheckedChange = { checked[index] = it },
                                modifier = Modifier.size(24.dp),
                                colors = CheckboxDefaults.colors(
                                    checkedColor = colors.accent,
                                    uncheckedColor = colors.textSecondary.copy(alpha = 0.5f)
                                )
                            )

                            RunState.RUNNING -> CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = colors.accent,
                                strokeWidth = 2.dp
                            )
                            RunState.SUCCESS -> Icon(
                                imageVector = Icons.Filled.CheckCircle,
                                contentDescription = "完成",
                                modifier = Modifier.size(24.dp),
                                tint = SuccessGreen
                            )
                            else -> Icon(
                                imageVector = Icons.Filled.ErrorOutline,
                                contentDescription = "失败",
                                modifier = Modifier.size(24.dp),
                                tint = ErrorRed
                            )
                        }

                        Spacer(modifier = Modifier.width(8.dp))

                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                item.description,
                                color = when (runStatus) {
                                    // An IDLE item dims to the secondary color once it is checked.
                                    // A SUCCESS item is always dimmed, and every other state keeps
                                    // the primary color.
                                    RunState.IDLE -> if (checked[index]) colors.textSecondary else colors.textPrimary
                                    RunState.SUCCESS -> colors.textSecondary
                                    else -> colors.textPrimary
                                },
                                style = TextStyle(
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp
                                )
                            )


                            // The tool line appears only when toolName is non-null. Support means
                            // membership in CallTimelineUi.toolNames. A name missing from that
                            // collection gets a suffix and a faded ErrorRed color instead of the
                            // secondary color.
                            item.toolName?.let { tName ->
                                val isSupported = CallTimelineUi.toolNames.contains(tName)
                                Text(
                                    "工具: ${toolDisplayName(tName)}${if (isSupported) "" else " (不支持)"}",
                                    color = if (isSupported) colors.textSecondary else ErrorRed.copy(alpha = 0.7f),
                                    fontSize = 12.sp,
                                    modifier = Modifier.padding(start = 0.dp, top = 2.dp)
                                )
                            }

                            // A note is drawn only when non-null. Its color is green only for
                            // SUCCESS, so a note on an IDLE, RUNNING or failed item shows in red.
                            // Long notes are cut to three lines with an ellipsis.
                            val n = notes[index]
                            if (n != null) {
                                Text(
                                    n,
                                    color = if (runStatus == RunState.SUCCESS) SuccessGreen.copy(alpha = 0.8f) else ErrorRed.copy(alpha = 0.8f),
                                    fontSize = 12.sp,
                                    modifier = Modifier.padding(start = 0.dp, top = 2.dp),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 3
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))

                // Each click starts a new coroutine in the onAction scope and passes the full
                // items, checked, stepStatuses and notes lists along with the controller. The
                // button is enabled only when isActive is true and isCompact is false.
                Button(
                    onClick = { onAction.launch { executeTools(context, items, checked, stepStatuses, notes, controller) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = isActive && !isCompact,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.accent,
                        disabledContainerColor = colors.accent.copy(alpha = 0.3f)
                    )
                ) {
                    // The button label comes from ConfirmButtonContent, driven by the same
                    // isCompact flag that disables the button.
                    ConfirmButtonContent(isCompact)
                }
            }
        }
    }
}
