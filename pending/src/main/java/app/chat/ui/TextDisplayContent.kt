/*
 * Holds the arguments for one text render call and forwards text, style, color, modifier and
 * content to renderText when invoked. The changed, changedBits and kind values are kept but not
 * passed on.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

internal class TextDisplayContent(
    private val text: Any,
    private val style: TextStyle,
    private val color: Color,
    private val modifier: Modifier,
    private val content: Function1<*, *>,
    private val changed: Int,
    private val changedBits: Int,
    private val kind: Int
) {

    @Composable
    operator fun invoke() {
        renderText(
            text,
            style,
            color,
            modifier,
            content
        )
    }
}
