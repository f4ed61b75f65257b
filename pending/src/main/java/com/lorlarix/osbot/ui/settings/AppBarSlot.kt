/*
 * Draws the settings screen's top chrome from one class: kind 0 draws a back-arrow button that
 * calls navAction, and any other kind draws a TopAppBar titled from settings_title. That bar's
 * navigation icon is a nested kind-0 instance sharing the same navAction.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lorlarix.osbot.R

/** 顶部栏内容：kind=0 为返回按钮，kind=1 为带返回按钮的顶部栏。 */
class AppBarSlot(
    val navAction: () -> Unit,
    val kind: Int,  // 0=返回按钮, 1=顶部栏
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Only 0 picks the bare button; 1 and every other value fall through to the full bar.
        if (kind == 0) {
            IconButton(onClick = navAction) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        } else {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = { AppBarSlot(navAction, 0)() },
            )
        }
    }
}
