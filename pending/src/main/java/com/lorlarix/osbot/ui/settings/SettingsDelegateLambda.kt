package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composable
import items.SettingItem

// 按 i 转发到带文本和点击回调的 Composable
class SettingsDelegateLambda(
    private val text: String, // 用于存储 String 类型参数
    private val onClick: () -> Unit, // 用于存储 () -> Unit 类型参数
    private val gid: Int, // 调用方的 changed 标志
    private val i: Int, // 用于存储 Int 类型参数
) {
    @Composable
    operator fun invoke() {
        // i picks the control; any value other than 0 or 1 renders a SettingItem with the same
        // text and callback.
        when (i) {
            0 -> OptionGroupItem(text, onClick)
            1 -> OutlinedActionButton(text, onClick)
            else -> SettingItem(text, onClick)
        }
    }
}
