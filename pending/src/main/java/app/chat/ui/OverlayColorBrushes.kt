package app.chat.ui

import androidx.compose.ui.graphics.Brush

/**
 * 覆盖层在各状态下使用的画刷
 */
data class OverlayColorBrushes(
    val normal: e1.z_2,
    val cancelArmed: e1.z_2,
    val editArmed: Brush?,
)
