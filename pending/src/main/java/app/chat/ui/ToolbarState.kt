package app.chat.ui

import androidx.compose.ui.geometry.Rect

/**
 * 工具栏状态 — 包含 [selectionRect] 和操作回调。
 */
data class ToolbarState(
    val selectionRect: Rect,
    val onCopy: (() -> Unit)?,
    val onSelectAll: (() -> Unit)?
)
