/*
 * Renders the text-selection toolbar. Kind 0 lays out a row with a Copy action, plus a Select All
 * action when a selection rectangle exists. Any other kind wraps that same row in a rounded,
 * elevated card by invoking a kind-0 instance inside it. Copy runs state.onCopy if it is set and
 * then hides the popup through callbacks, while Select All calls state.selectAll. Text uses
 * inverseOnSurface so it contrasts with the card's inverseSurface color.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R

internal class SelectionMenuContent(
    private val state: ToolbarState,
    private val callbacks: PopupController,
    private val kind: Int
) {

    @Composable
    operator fun invoke() {
        // Kind 0 is the bare row, and any other value is the framed menu built around it.
        when (kind) {
            0 -> {
                Row {
                    val stringResource = stringResource(R.string.action_copy)
                    val textStyle = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                    val color = MaterialTheme.colorScheme.inverseOnSurface
                    // Keyed on both state and callbacks, so the click handler is rebuilt only when
                    // one of them changes. It copies the selection and hides the toolbar.
                    val onCopyClick = remember(state, callbacks) { { state.onCopy?.invoke(); callbacks.hide() } }
                    // The click target covers the text plus its 16dp by 10dp padding, so the
                    // tappable area is larger than the glyphs.
                    Text(
                        text = stringResource,
                        modifier = Modifier.clickable(onClick = onCopyClick).padding(16.dp, 10.dp),
                        color = color,
                        style = textStyle
                    )
                    // Select All is offered only while the state reports a selection rectangle;
                    // with a null rectangle the row shows Copy alone.
                    if (state.selectionRect != null) {
                        val selectAllText = stringResource(R.string.action_select_all)
                        // The bound selectAll reference is remembered per state object, so a new
                        // lambda is made only when the state instance changes.
                        val onSelectAllClick = remember(state) { state::selectAll }
                        Text(
                            text = selectAllText,
                            modifier = Modifier.clickable(onClick = onSelectAllClick).padding(16.dp, 10.dp),
                            color = color,
                            style = textStyle
                        )
                    }
                }
            }
            else -> {
                // The card adds the 8dp rounded shape, inverseSurface background and 4dp shadow
                // that the bare row lacks.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.inverseSurface,
                    shadowElevation = 4.dp
                ) {
                    // A fresh kind-0 instance with the same state and callbacks supplies the row
                    // content.
                    SelectionMenuContent(state, callbacks, 0)()
                }
            }
        }
    }
}
