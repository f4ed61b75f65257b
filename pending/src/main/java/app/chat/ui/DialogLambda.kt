/*
 * Shared composable lambdas for dialog and sheet slots: an open-URL title, two close icons and a
 * bottom sheet drag handle. Two predicates take a list of lines and an index. Because they are
 * vals in an object, each lambda is created once and the same instance is passed on every use.
 */
package app.chat.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.ui.theme.LocalAppColors
import com.lorlarix.osbot.R

object DialogLambda {
    val openUrlTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.md_open_url_dialog_title))
    }

    /**
     * The tint is fixed to white whatever the theme, unlike toolDetailCloseIcon, which reads its
     * tint from LocalAppColors.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "关闭", tint = Color.White)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * The content description comes from a string resource, and the tint follows the current theme
     * colors.
     */
    val toolDetailCloseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            stringResource(R.string.tool_detail_close),
            tint = LocalAppColors.current.iconTint,
        )
    }

    /**
     * Ignores both arguments and returns false for any line list and index.
     */
    val noContinuation: (List<String>, Int) -> Boolean = { _, _ -> false }

    // True when the line after the given index is indented by three spaces.
    val nextLineIndented: (List<String>, Int) -> Boolean = { ls, index ->
        ls.getOrNull(index + 1)?.startsWith("   ") == true
    }
}
