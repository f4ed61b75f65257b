/*
 * Draws one row of a selectable list: a checkbox ticked when this row's key is in the shared set
 * of selected keys, then the label taking the spare width, then the count in the secondary text
 * color. The row itself never writes the set.
 */
package app.xiaomi.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.ui.compose.LocalAppColors
import com.lorlarix.osbot.R

// Every variant draws the same row, so the variant is not read.
class SelectableCountRow(
	private val key: String,
	private val label: String,
	private val count: Int,
	private val selectedKeys: MutableState<Set<String>>,
	variant: Int
) {
	@Composable
	operator fun invoke() {
		Row(verticalAlignment = Alignment.CenterVertically) {
			// Reading selectedKeys.value here makes the row recompose when the set is replaced,
			// and a null onCheckedChange leaves the box display-only.
			Checkbox(
				checked = selectedKeys.value.contains(key),
				onCheckedChange = null,
				modifier = Modifier.size(dimensionResource(R.dimen.spacing_xl))
			)
			Spacer(Modifier.width(8.dp))

			Text(
				text = label,
				modifier = Modifier.weight(1f),
				style = MaterialTheme.typography.bodySmall
			)

			Text(
				text = count.toString(),
				color = LocalAppColors.current.textSecondary,
				style = MaterialTheme.typography.labelSmall
			)
		}
	}
}
