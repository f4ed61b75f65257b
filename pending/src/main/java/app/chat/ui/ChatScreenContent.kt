/*
 * Composable callable that holds the view model, screen state, history holder, modifier, focus
 * manager and two handlers. On invoke it passes them in that same order to ChatScreen; changed is
 * accepted but not kept.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import app.chat.state.ChatScreenState
import app.chat2.ListStateHolder
import com.lorlarix.osbot.ui.chat.ChatViewModel

/** 聊天界面内容 */
class ChatScreenContent(
    val viewModel: ChatViewModel, val uiState: ChatScreenState,
    val history: ListStateHolder, val modifier: Modifier,
    val focusManager: FocusManager, val onMessageAction: (Any) -> Unit,
    val onInputChange: (Any) -> Unit,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        ChatScreen(viewModel, uiState, history, modifier, focusManager, onMessageAction, onInputChange)
    }
}
