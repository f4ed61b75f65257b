/*
 * Renders the chat screen for a ChatViewModel, with one instance per kind. invoke takes an untyped
 * argument and casts it to the type its kind expects, so a wrong argument throws
 * ClassCastException. Kind 2 builds a kind-1 instance as ChatContent's slot and passes on the
 * Modifier that ChatContent hands to it.
 */
package chat.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.chat.ChatContent
import app.chat2.ChatViewModelCallback
import app.slots.ChatContentSlots
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.facebook.imagepipeline.nativecode.b_2

/**
 * 聊天界面的 Compose 内容，按 kind 选择形态：
 * 0 — 按内边距显示 ChatContent；
 * 1 — ChatContent 的插槽内容；
 * 2 — 铺满并按内边距显示 ChatContent，插槽使用形态 1；
 * 其他 — 铺满并按内边距显示 ChatContent，插槽使用默认插槽。
 */
class ChatContentLambda(
    private val viewModel: ChatViewModel,
    private val kind: Int
) {
    @Composable
    operator fun invoke(arg: Any) {
        // Kinds 0, 2 and every other value expect PaddingValues, while kind 1 expects a Modifier.
        when (kind) {
            0 -> {
                val paddingValues = arg as PaddingValues
                ChatContent(viewModel, Modifier.padding(paddingValues))
            }
            1 -> {
                val mod = arg as Modifier
                b_2.e(mod, ChatViewModelCallback(viewModel, 0))
            }
            2 -> {
                val paddingValues = arg as PaddingValues
                // A new kind-1 instance is made each time this slot composes, and it shares the
                // same view model.
                ChatContent(viewModel, Modifier.fillMaxSize().padding(paddingValues)) { mod ->
                    ChatContentLambda(viewModel, 1)(mod)
                }
            }
            else -> {
                val paddingValues = arg as PaddingValues
                ChatContent(viewModel, Modifier.fillMaxSize().padding(paddingValues), ChatContentSlots.defaultSlot)
            }
        }
    }
}
