/*
 * Supplies the top bar's action buttons: an icon button shown only when there are items and
 * nothing is loading, and a text button whose label and enabled state follow the menu flag and the
 * selection.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.ui.icons.StateIcon
import com.lorlarix.osbot.ui.settings.SettingsClickAction

class SpecTopBarActions(
	private val expanded: State<*>,
	private val items: State<Map<*, *>>,
	private val loading: MutableState<Boolean>,
	private val filter: MutableState<*>,
	private val selection: MutableState<*>,
	private val scope: ie.e_2,
	private val menu: MutableState<Boolean>,
	private val context: Context,
	private val settings: e4.p_2,
	private val visible: MutableState<*>
) {
	// Actions of the CenterAlignedTopAppBar, drawn in its RowScope.
	@Composable
	operator fun invoke(rowScope: RowScope) {
		if (items.value.isNotEmpty() && !loading.value) {
			// Keyed on the expanded and items State objects, so a new click action is built only
			// when those objects change, not when their values change.
			val onClick = remember(expanded, items) {
				SettingsClickAction(expanded, items, filter, selection, 10)
			}
			IconButton(onClick = onClick) {
				StateIcon(expanded, 2)()
			}
		}

		// Disabled while menu is true, whatever the selection check returns.
		TextButton(
			onClick = ApplyAction(scope, menu, context, settings, items, filter, selection, visible),
			enabled = android.support.v4.media.session.a_2.d(selection) && !menu.value
		) {
			ButtonContent(menu, selection, 3)(this)
		}
	}
}
