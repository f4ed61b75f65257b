/*
 * Wraps a Modifier as a composable lambda that renders one of five bodies chosen by kind. Kinds 0
 * and 1 render the field decoration; the others render a ConnectWithTimeoutBlock, a thinking panel
 * or a box.
 */
package app.ui.compose2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.effects.ConnectWithTimeoutBlock
import app.layout.BoxLayout
import app.ui.shared.ThinkingPanels

class ContentLambda(private val content: Modifier, ignored: Int, private val kind: Int) : (Composer, Int) -> Unit {
    constructor(content: Modifier) : this(content, 0, 0)

    override fun invoke(displayText: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // Only kind 0 can skip. When the changed bits report no change and the composer is
                // skipping, the whole group is skipped; the other kinds always render.
                if ((changed and 0xb) == 2 && displayText.skipping) {
                    displayText.skipToGroupEnd()
                } else {
                    displayText.startReplaceableGroup(1275643845)
                    FieldDecoration.Decoration(content, displayText, 0)
                    displayText.endReplaceableGroup()
                }
            }

            1 -> {
                FieldDecoration.Decoration(content, displayText, updateChangedFlags(1))
            }

            2 -> {
                ConnectWithTimeoutBlock.Render(content, displayText, updateChangedFlags(1))
            }

            3 -> {
                ThinkingPanels.Panel(content, displayText, updateChangedFlags(1))
            }

            else -> {
                BoxLayout.Box(content, displayText, updateChangedFlags(1))
            }
        }
    }
}
