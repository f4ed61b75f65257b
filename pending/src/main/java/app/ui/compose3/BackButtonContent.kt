/*
 * Renders a back-arrow icon whose accessibility description is "Back".
 */
package app.ui.compose3

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import app.timer.CommonUtils

@Composable
internal fun BackButtonContent() {
    Icon(
        imageVector = CommonUtils.arrowBackIcon,
        contentDescription = "Back"
    )
}
