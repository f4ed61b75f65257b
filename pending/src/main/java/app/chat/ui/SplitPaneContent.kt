/*
 * Cross-fades between a compact input row and an expanded input field as fraction moves toward 1.
 * The row fades out and the field fades in. Each child writes its measured height into firstSize
 * or secondSize through onSizeChanged. On the next composition, the box height is interpolated
 * between those two heights. The lambdas built here close the attach, command and extra menus in
 * different cases, and they copy focus changes into inputFocused.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.input.TextFieldValue
import app.chat.model.ModelInfo
import app.chat.settings.ChatSettings
import app.ui.compose.renderInputField
import app.ui.compose.renderInputRow

@Composable
fun SplitPaneContent(
    fraction: Float,
    firstSize: MutableIntState,
    secondSize: MutableIntState,
    expanded: Boolean,
    scrollable: Boolean,
    onAction: () -> Unit,
    enabled: Boolean,
    onSelect: () -> Unit,
    headerVisible: Boolean,
    onHeaderClick: () -> Unit,
    settings: ChatSettings,
    onLeadingIconClick: () -> Unit,
    onTrailingIconClick: () -> Unit,
    onOverlayClick: () -> Unit,
    onChange: () -> Unit,
    onValueChange: (String) -> Unit,
    items: List<String>,
    onItemSelected: (String) -> Unit,
    readOnly: Boolean,
    onDismiss: () -> Unit,
    onPrefixClick: () -> Unit,
    onSuffixClick: () -> Unit,
    textFieldValue: TextFieldValue,
    listState: LazyListState,
    model: ModelInfo,
    title: String,
    dismissible: Boolean,
    focusRequester: FocusRequester,
    attachMenuVisible: MutableState<Boolean>,
    commandMenuVisible: MutableState<Boolean>,
    extraPanelVisible: MutableState<Boolean>,
    inputFocused: MutableState<Boolean>,
    focusManager: FocusManager,
) {
    // The row stays composed while fraction is below 1. At exactly 1 it is shown only when not
    // expanded.
    val showFirst = fraction < 1f
    // While the transition runs, the height is interpolated between the measured row and field heights.
    val heightModifier = if (showFirst && firstSize.intValue > 0 && secondSize.intValue > 0) {
        // Example: a row of 56 px, a field of 200 px and a fraction of 0.25 give (200 - 56) * 0.25
        // + 56 = 92 px. The block is skipped until both heights are above zero, because a child
        // that has not been measured yet reports 0.
        val height = ((secondSize.intValue - firstSize.intValue) * fraction + firstSize.intValue).toInt()
        // The child is measured with the incoming constraints and placed at the top-left. Only the
        // height reported to the parent is replaced by the interpolated value.
        Modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            layout(placeable.width, height) { placeable.place(0, 0) }
        }
    } else {
        // With no fixed height, the box takes its children's natural height. This happens once
        // fraction reaches 1 or while a size is still unmeasured.
        Modifier
    }
    Box(Modifier.fillMaxWidth().then(heightModifier)) {
        // While expanded and fraction is below 1, both children exist, so their alphas cross-fade.
        if (showFirst || !expanded) {
            // Its alpha is 1 - fraction, and its measured height feeds firstSize.
            renderInputRow(
                scrollable, onAction, enabled, onSelect, headerVisible, onHeaderClick, settings,
                {
                    // This lambda closes all three panels, including extraPanelVisible. The
                    // field's matching lambda leaves extraPanelVisible untouched.
                    attachMenuVisible.value = false
                    commandMenuVisible.value = false
                    extraPanelVisible.value = false
                },
                onLeadingIconClick, onTrailingIconClick, onOverlayClick, onChange,
                onValueChange, items, onItemSelected,
                { focused: Boolean -> inputFocused.value = focused },
                readOnly, onDismiss, onPrefixClick, onSuffixClick,
                Modifier
                    .graphicsLayer { alpha = 1f - fraction }
                    .onSizeChanged { firstSize.intValue = it.height },
            )
        }
        // The field's alpha equals fraction, and its measured height feeds secondSize.
        if (expanded) {
            renderInputField(
                textFieldValue, listState,
                {
                    // Clearing focus first drops the keyboard focus before the command and attach
                    // menus are hidden.
                    focusManager.clearFocus()
                    commandMenuVisible.value = false
                    attachMenuVisible.value = false
                },
                onAction, enabled, items, onItemSelected, headerVisible, onHeaderClick,
                scrollable, model, title, onSelect, dismissible, focusRequester,
                {
                    // With blank text and an empty items list, the menus keep their current
                    // visibility.
                    if (textFieldValue.text.isNotBlank() || items.isNotEmpty()) {
                        commandMenuVisible.value = false
                        attachMenuVisible.value = false
                    }
                },
                { focused: Boolean -> inputFocused.value = focused },
                readOnly, onDismiss, onPrefixClick, onSuffixClick,
                Modifier
                    .graphicsLayer { alpha = fraction }
                    .onSizeChanged { secondSize.intValue = it.height },
            )
        }
    }
}
