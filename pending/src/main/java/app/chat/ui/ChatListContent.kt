/*
 * Fills a LazyListScope with the chat list. Each element of items becomes one lazy item, drawn by
 * MessageListItemContent. A streaming bubble is then added when streamingText is non-empty, and an
 * error banner when uiState.error is set. Both of these always come after every element of items.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.chat.state.ChatScreenState
import com.lorlarix.osbot.agent.model.Message
import app.xiaomi.ui.SimpleRoute

/** 消息列表：按 items 渲染消息项，并按状态追加流式气泡与错误提示。 */
class ChatListContent(
    private val items: List<Any>,
    private val uiState: ChatScreenState,
    private val onRetry: () -> Unit,
    private val expandedStates: SnapshotStateMap<String, Boolean>,
    private val onToggleExpand: (List<Any>) -> Unit,
    private val onItemAction: (Any) -> Unit,
    private val streamingText: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keys come from Message.id or SimpleRoute.id and fall back to the index. Compose needs
        // keys to be unique within one list, so these must not clash with each other or with the
        // fixed "streaming" and "error" keys added below.
        scope.items(
            count = items.size,
            key = { i -> when (val item = items[i]) {
                is Message -> item.id
                is SimpleRoute -> item.id
                else -> i
            } },
            contentType = { i -> when (items[i]) {
                is Message -> "message"
                is SimpleRoute -> "divider"
                else -> "unknown"
            } },
            itemContent = MessageListItemContent(items, onRetry, expandedStates, onToggleExpand, onItemAction)
        )
        // 流式消息气泡
        if (streamingText.value.isNotEmpty()) {
            scope.item(key = "streaming") {
                StreamingBubble(text = streamingText.value)
            }
        }
        // 错误提示
        if (uiState.error != null) {
            scope.item(key = "error") {
                ErrorBanner(message = uiState.error.orEmpty())
            }
        }
    }
}
