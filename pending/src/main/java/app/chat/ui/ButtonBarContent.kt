/*
 * Composable callable that renders AppToolbar bound to its PopupController owner when invoked.
 */
package app.chat.ui

import androidx.compose.runtime.Composable

/** 按钮栏内容 */
class ButtonBarContent(private val owner: PopupController, changed: Int, private val kind: Int) {
    @Composable
    operator fun invoke() {
        AppToolbar(owner = owner)
    }
}
