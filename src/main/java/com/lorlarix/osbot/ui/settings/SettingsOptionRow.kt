/*
 * Draws one full-width option row with a bold title above a smaller subtitle. A check icon is
 * added at the end when the row is selected. Selection also switches both texts to the palette's
 * accent colour. Unselected rows use the primary and description text colours instead. The row has
 * no click handling of its own.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R

/**
 * The default subtitle gap is read from resources during composition, so callers can pass a
 * tighter or looser spacing.
 */
@Composable
fun SettingsOptionRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    subtitleTopPadding: Dp = dimensionResource(R.dimen.spacing_xxs)
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(R.dimen.spacing_l),
                vertical = dimensionResource(R.dimen.voice_option_padding_vertical)
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left after the icon. Long titles then
        // wrap instead of pushing the check mark off the row.
        Column(modifier = Modifier.weight(1f)) {
            // The dimension's numeric value is reused as sp, so a 18dp resource gives 18.sp, which
            // scales with the user's font size setting.
            Text(
                title,
                fontSize = dimensionResource(R.dimen.text_headline1).value.sp,
                color = if (selected) AppColorPalettes.current.accent else AppColorPalettes.current.textPrimary,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = subtitleTopPadding),
                color = if (selected) AppColorPalettes.current.accent else AppColorPalettes.current.textDescription,
                fontSize = dimensionResource(R.dimen.text_body2).value.sp
            )
        }
        // Without the icon, the weighted column takes the whole row width.
        if (selected) {
            // Color.Unspecified keeps the drawable's own colours. A null contentDescription makes
            // accessibility services skip the icon.
            Icon(
                painter = painterResource(id = R.drawable.ic_check_blue),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(dimensionResource(R.dimen.icon_sm))
            )
        }
    }
}
