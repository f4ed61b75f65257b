/*
 * Draws a copy icon at a size chosen by the caller. The vector image is built once and cached in
 * the shared ChatUiSupport.filledIcon field, so later compositions and other instances reuse it.
 * On first use the image is assembled from one fixed path in a 24 by 24 viewport and stored in
 * that field. The image is then handed to the Material3 Icon with the IconTint color.
 */
package app.chat.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.chat.ChatUiSupport
import app.ui.theme.IconTint

internal class CopyIconContent(
    private val size: Dp
) {

    @Composable
    operator fun invoke() {
        // A null cached value means no instance has built the vector yet, so this composition
        // builds it.
        var icon = ChatUiSupport.filledIcon
        if (icon == null) {
            // The 24 by 24 viewport and 24dp default size only set the path's coordinate space;
            // the size actually shown comes from Modifier.size(size) below.
            icon = ImageVector.Builder(
                "Filled.ContentCopy",
                24.0.dp, 24.0.dp,
                24.0f, 24.0f,
                autoMirror = false
            ).apply {
                // The black fill is only the path's base color, because Icon paints the image
                // through the IconTint tint.
                addPath(
                    listOf(
                        PathNode.MoveTo(16.0f, 1.0f),
                        PathNode.LineTo(4.0f, 1.0f),
                        PathNode.RelativeCurveTo(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f),
                        PathNode.RelativeVerticalTo(14.0f),
                        PathNode.RelativeHorizontalTo(2.0f),
                        PathNode.LineTo(4.0f, 3.0f),
                        PathNode.RelativeHorizontalTo(12.0f),
                        PathNode.LineTo(16.0f, 1.0f),
                        PathNode.Close,
                        PathNode.MoveTo(19.0f, 5.0f),
                        PathNode.LineTo(8.0f, 5.0f),
                        PathNode.RelativeCurveTo(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f),
                        PathNode.RelativeVerticalTo(14.0f),
                        PathNode.RelativeCurveTo(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f),
                        PathNode.RelativeHorizontalTo(11.0f),
                        PathNode.RelativeCurveTo(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f),
                        PathNode.LineTo(21.0f, 7.0f),
                        PathNode.RelativeCurveTo(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f),
                        PathNode.Close,
                        PathNode.MoveTo(19.0f, 21.0f),
                        PathNode.LineTo(8.0f, 21.0f),
                        PathNode.LineTo(8.0f, 7.0f),
                        PathNode.RelativeHorizontalTo(11.0f),
                        PathNode.RelativeVerticalTo(14.0f),
                        PathNode.Close
                    ),
                    fill = SolidColor(Color.Black)
                )
            }.build()
            // Storing the built vector here lets every later invoke skip the builder and go
            // straight to Icon.
            ChatUiSupport.filledIcon = icon
        }
        // The arguments are passed by position: image, content description, a modifier fixed to
        // the given size, and the tint.
        Icon(
            icon,
            "\u590d\u5236\u4ee3\u7801",
            Modifier.size(size),
            IconTint
        )
    }
}
