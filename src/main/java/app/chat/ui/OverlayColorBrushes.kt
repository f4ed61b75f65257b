package app.chat.ui

import androidx.compose.ui.graphics.Brush

/**
 * 覆盖层在各状态下使用的画刷
 */
data class OverlayColorBrushes(
    val normal: Brush,
    val cancelArmed: Brush,
    val editArmed: Brush?,
)
