/*
 * Composable callable that holds the hint text, modifier, five callbacks and value-change handler,
 * and on invoke passes them unchanged to renderHintText. This lets the panel be kept as an object
 * and drawn later; changed is accepted but not stored.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.compose.renderHintText

/** 主面板内容 */
class ChatPanelContent(
    val text: String, val state: Modifier, val callback1: () -> Unit, val callback2: () -> Unit,
    val callback3: () -> Unit, val callback4: () -> Unit, val callback5: () -> Unit, val onValueChange: (Any) -> Unit,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        renderHintText(
            text = text,
            state = state,
            callback1 = callback1,
            callback2 = callback2,
            callback3 = callback3,
            callback4 = callback4,
            callback5 = callback5,
            onValueChange = onValueChange,
        )
    }
}
