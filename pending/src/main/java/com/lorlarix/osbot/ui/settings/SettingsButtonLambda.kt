/*
 * Composable that draws one button wired to onClick, choosing its kind and content by variant.
 * Variants 0 to 2 and any unlisted value draw a TextButton with a fixed label, and variant 3 draws
 * an IconButton.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import components.IconButtonContents
import components.TextButtonContents

class SettingsButtonLambda(
    private val onClick: () -> Unit,
    private val variant: Int
) {
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> TextButton(onClick = onClick, content = SettingsButtonLabels.textButtonLabel)
            1 -> TextButton(onClick = onClick, content = SettingsDialogLabels.confirmLabel)
            2 -> TextButton(onClick = onClick, content = SettingsDialogLabels.dismissLabel)
            // Only variant 3 shows an icon instead of text.
            3 -> IconButton(onClick = onClick, content = IconButtonContents.icon)
            else -> TextButton(onClick = onClick, content = TextButtonContents.label)
        }
    }
}
