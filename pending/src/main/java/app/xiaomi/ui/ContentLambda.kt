package app.xiaomi.ui

import app.navigation.NavGraphActions
import app.call.ui.ModalSheet
import app.call.ui.Surface
import app.theme.AppColorPalettes

/**
 * Composable bodies chosen by kind: a button acting on [content], the bar
 * that holds that button, and the preview of [content].
 */
internal class ContentLambda(private val content: NavGraphActions, private val kind: Int) :
        (androidx.compose.runtime.Composer, Int) -> Unit {
    override fun invoke(c: androidx.compose.runtime.Composer, i: Int) {
        when (kind) {
            // Kind 0 passes content as the dismiss request.
            0 ->
                    ModalSheet(
                            onDismissRequest = content,
                            dismissButton = SandboxClient.buttonContent
                    )
            // Kind 1 nests a kind-0 body as the navigation icon. It takes its content color from
            // the current palette's top bar background.
            1 ->
                    Surface(
                            onClick = SandboxClient.headerContent,
                            navigationIcon = { ContentLambda(content, 0)(c, 0) },
                            contentColor = contentColorFor(AppColorPalettes.paletteMaterial.current.topBarBg)
                    )
            else -> PreviewContent(content)
        }
    }
}
