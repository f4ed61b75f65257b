/*
 * Draws the centered top app bar of the spec screen: a fixed title, a navigation icon and an
 * actions area delegated to SpecTopBarActions, on a container colored with the app's primary text
 * color.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.ui.compose.LocalAppColors

class SpecTopBar(
    private val settings: e4.p_2,
    private val selectedItem: MutableState<String>,
    private val query: MutableState<String>,
    private val selected: State<*>,
    private val expanded: State<Map<*, *>>,
    private val menu: MutableState<Boolean>,
    private val filter: MutableState<Boolean>,
    private val pagination: ie.e_2,
    private val showMenu: MutableState<Boolean>,
    private val context: Context,
    private val settings2: MutableState<*>
) {
    /**
     * CenterAlignedTopAppBar is an experimental Material3 API, so the opt-in is needed to use it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Values are renamed on the way to SpecTopBarActions: selected becomes expanded, expanded
        // becomes items, menu becomes loading, pagination becomes scope, showMenu becomes menu and
        // settings2 becomes visible. Check that mapping when changing either class.
        CenterAlignedTopAppBar(
            title = TopBarLambdas.title,
            navigationIcon = {
                c0.p0_2(settings, selectedItem, query, 26)()
            },
            actions = {
                SpecTopBarActions(
                    selected,
                    expanded,
                    menu,
                    filter,
                    selectedItem,
                    pagination,
                    showMenu,
                    context,
                    settings,
                    settings2
                )(this)
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = LocalAppColors.current.textPrimary
            )
        )
    }
}
