/*
 * Acts either as a progress callback that writes a completion ratio and a description into two
 * shared states, or as button row content whose look is picked by kind from those same states. The
 * callback stores a Float and a String. Content instead casts the states to Boolean (kind 0 and
 * the else branch) or to Set (kind 1). Each instance therefore works only if its states hold the
 * type its path expects, and a mismatch throws ClassCastException.
 */
package app.xiaomi.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorlarix.osbot.R

class SettingsButtonContent(private val progressState: MutableState<Any?>, private val isSelected: MutableState<Any?>, private val kind: Int) : Function3<Any?, Any?, Any?, Unit> {

    // Progress callback: (done, total, description)
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Casting through Number accepts any boxed numeric type, while p3 must be a String or the
        // cast throws; for done 3 and total 4 the ratio stored below is 0.75.
        val mapValue = (p1 as Number).toInt()
        val total = (p2 as Number).toInt()
        val desc = p3 as String
        // Converting to Float before dividing avoids integer division, which would give 0 for 3/4;
        // a total of 0 yields Infinity or NaN instead of throwing.
        progressState.value = mapValue.toFloat() / total
        isSelected.value = desc
    }

    @Composable
    fun RowScope.Content() {
        // Kind 0 and the else branch render the same way and differ only in the label, which is a
        // string resource in one and a literal in the other.
        when (kind) {
            0 -> {
                // Here progressState is read as a Boolean busy flag; while it is true, the label
                // is replaced by a small spinner.
                if (progressState.value as Boolean) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    val text = stringResource(R.string.device_filter_save)
                    // isSelected is read as a Boolean that switches both the colour and the weight
                    // of the label together.
                    val color = if (isSelected.value as Boolean) AppTheme.colors.primary else AppTheme.colors.textSecondary
                    Text(
                        text = text,
                        color = color,
                        fontWeight = if (isSelected.value as Boolean) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
            1 -> {
                Icon(imageVector = Icons.Default.Home, contentDescription = null, modifier = Modifier.size(14.dp))
                Spacer(modifier = Modifier.width(4.dp))
                // Kind 1 reads progressState as the set of selected homes; an empty set shows the
                // all-homes label, otherwise its size is shown, for example 3 homes.
                val text = if ((progressState.value as Set<*>).isEmpty()) "全部家庭"
                    else "${(progressState.value as Set<*>).size} 个家庭"
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
                // The clear icon appears only when something is selected, and tapping it passes
                // both states to clearHomeSelection; an empty selection shows a dropdown arrow
                // instead.
                if ((progressState.value as Set<*>).isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "清除",
                        modifier = Modifier.size(14.dp).clickable { clearHomeSelection(progressState, isSelected) }
                    )
                } else {
                    Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(14.dp))
                }
            }
            else -> {
                if (progressState.value as Boolean) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    val color = if (isSelected.value as Boolean) AppTheme.colors.primary else AppTheme.colors.textSecondary
                    Text(
                        text = "保存",
                        color = color,
                        fontWeight = if (isSelected.value as Boolean) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
