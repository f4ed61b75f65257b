/*
 * Acts as a one-argument callback that applies its input to one shared state according to an
 * integer kind. It returns Unit, except for kind 3, which forwards to a stored function and
 * returns that function's result.
 */
package app.credential

import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * 按 kind 更新 [state] 的回调：写入文本、复制配置、切换或写入布尔值、记录焦点状态；
 * kind 为 3 时把参数交给 [state] 中保存的函数并返回其结果。
 */
internal class StateUpdater(private val kind: Int, private val state: MutableState<Any?>) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0, 1, 2, 7, 9 -> {
                state.value = arg as String
            }

            3 -> {
                // Any number is accepted and converted, so an Int 2 reaches the stored function as
                // 2.0f.
                val f = (arg as Number).toFloat()
                @Suppress("UNCHECKED_CAST")
                return (state.value as (Float) -> Float).invoke(f)
            }

            4 -> {
                state.value = Configuration(arg as Configuration)
            }

            5, 11 -> {
                // The argument is only checked to be a Boolean; its value is ignored and the
                // stored flag is flipped.
                arg as Boolean
                state.value = !(state.value as Boolean)
            }

            6, 8 -> {
                val fs = arg as FocusState
                state.value = fs.isFocused
            }

            10 -> {
                state.value = arg as Boolean
            }
            else -> {
                arg as Boolean
                state.value = !(state.value as Boolean)
            }
        }
        return Unit
    }
}
