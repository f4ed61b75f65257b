/*
 * Draws the back icon from ChatUiHelpers with the label 返回, tinted with iconTint from the current
 * LocalAppColors.
 */
package chat.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.theme.LocalAppColors
import v4.ChatUiHelpers

/**
 * 返回按钮图标，颜色取自当前主题配色。
 */
object BackButtonLambda {
    @Composable
    operator fun invoke() {
        val colors = LocalAppColors.current
        Icon(ChatUiHelpers.backIcon(), "返回", tint = colors.iconTint)
    }
}
