/*
 * Renders one of three composables, chosen by mode: a back icon button, a top app bar, or the chat
 * item list. The bar nests a mode-0 instance as its navigation icon, so both pieces share the same
 * navActions.
 */
package app.xiaomi.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import app.chat.ui.ChatUiHelpers
import app.navigation.NavGraphActions
import app.theme.LocalAppColorPalette

class SpecConfigContentLambda(private val navActions: NavGraphActions,
/** 0: back button, 1: top bar, else: the whole content again */
private val mode: Int) {

    /**
     * Defaults to mode 2, which falls to the else branch and renders the full item list.
     */
    constructor(navActions: NavGraphActions) : this(navActions, 2)

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        when (mode) {
            // navActions is passed directly as onClick, so tapping the icon invokes it.
            0 -> IconButton(onClick = navActions, content = SpecConfigComposables.backIcon)
            // The bar's navigation icon is a fresh mode-0 instance built on the same navActions,
            // so its back button runs the same action.
            1 -> TopAppBar(
                title = SpecConfigComposables.title,
                navigationIcon = { SpecConfigContentLambda(navActions, 0).Content() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = LocalAppColorPalette.current.topBarBg)
            )
            else -> ChatUiHelpers.ChatItemList(navActions)
        }
    }
}
