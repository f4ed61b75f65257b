/*
 * Draws three separate parts of the settings screen from one class whose six loosely typed slots
 * are cast back by kind inside invoke. Kind 0 builds the scrolling body from settingCategories,
 * giving each category a header and a card whose enabled flag comes from the view model's
 * enabledCategories flow. Kind 1 draws a titled tool list with a batch on/off menu. Any other kind
 * draws three top-bar buttons that only set request flags held by the caller. Callers must pass
 * values of the types each branch casts to, or the cast throws during composition.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import categories.settingCategories
import com.lorlarix.osbot.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * 设置页各区块内容。
 *
 * kind=0：页面主体，按分类列出分区标题和分区卡片。
 * kind=1：工具列表卡片，标题行带"批量设置"菜单，每条工具用 SwitchPreferenceRow 切换。
 * kind=2：顶部栏右侧的操作按钮。
 */
class SettingsScreenContent private constructor(
    val kind: Int,
    val state: Any?,
    val onItemClick: Any?,
    val onToggle: Any?,
    val onAction: Any?,
    val onRefresh: Any?,
) {
    /**
     * Builds the kind-0 body; the three launchers and the callback land in onItemClick, onToggle,
     * onAction and onRefresh, so those slot names do not describe what they hold here.
     */
    constructor(
        viewModel: SettingsViewModel,
        firstLauncher: e4.p_2,
        secondLauncher: e4.p_2,
        thirdLauncher: e4.p_2,
        onCategoryAction: () -> Unit,
    ) : this(0, viewModel, firstLauncher, secondLauncher, thirdLauncher, onCategoryAction)

    /**
     * Arguments fill state, onItemClick, onToggle, onAction and onRefresh in order, with kind
     * last; third is typed MutableState<Boolean>, matching the menu flag kind 1 and the busy flag
     * of the other kinds read from onToggle.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: MutableState<Boolean>,
        fourth: Any?,
        fifth: Any?,
        kind: Int,
    ) : this(kind, first, second, third, fourth, fifth)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: Any) {
        when (kind) {
            0 -> {
                val paddingValues = scope as PaddingValues
                val viewModel = state as SettingsViewModel
                val firstLauncher = onItemClick as e4.p_2
                val secondLauncher = onToggle as e4.p_2
                val thirdLauncher = onAction as e4.p_2
                val onCategoryAction = onRefresh as () -> Unit
                // The incoming insets are applied outside the scroll area, while the horizontal
                // spacing_m padding comes after verticalScroll and so sits inside the scrolling
                // content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = dimensionResource(R.dimen.spacing_m)),
                ) {
                    // Spacers go only between categories (index > 0), plus the trailing one after
                    // the loop, so an empty settingCategories yields just that final spacer.
                    settingCategories.forEachIndexed { index, category ->
                        if (index > 0) {
                            Spacer(Modifier.height(dimensionResource(R.dimen.spacing_m)))
                        }
                        SectionHeader(category.title)
                        // key is captured so the map compares each emitted set against this
                        // category, e.g. enabledKeys {a, b} gives true for key a and false for c;
                        // the state reads false until the flow first emits, and
                        // WhileSubscribed(5_000) keeps the upstream running five seconds after the
                        // last collector leaves.
                        val key = category.key
                        // 每个分类的开关状态：从配置流映射出该分类是否启用
                        val enabled = viewModel.repository.dataSource.enabledCategories
                            .map { enabledKeys -> key in enabledKeys }
                            .stateIn(viewModel.viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
                            .collectAsState()
                        SectionCard {
                            // enabled is handed over as a State rather than a Boolean, so
                            // CategorySectionBody reads the latest value whenever the flow emits.
                            CategorySectionBody(
                                category,
                                firstLauncher,
                                secondLauncher,
                                thirdLauncher,
                                onCategoryAction,
                                enabled,
                                viewModel,
                            )
                        }
                    }
                    Spacer(Modifier.height(dimensionResource(R.dimen.spacing_m)))
                }
            }
            1 -> {
                // Kind 1 reads the items from state, the title from onItemClick, the menu flag
                // from onToggle, the batch callback from onAction and the per-item callback from
                // onRefresh.
                val items = state as List<ToolUiItem>
                val title = onItemClick as String
                val menuExpanded = onToggle as MutableState<Boolean>
                val onBatch = onAction as (Boolean) -> Unit
                val onItemToggle = onRefresh as (ToolUiItem, Boolean) -> Unit
                Column(
                    modifier = Modifier.padding(
                        horizontal = 12.dp,
                        vertical = dimensionResource(R.dimen.spacing_s),
                    ),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The header shows the item count, e.g. title Tools with three items
                        // renders "Tools (3)".
                        Text(
                            "$title (${items.size})",
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // The Box anchors the DropdownMenu to the label; the open flag lives in
                        // the caller's MutableState, so tapping the label sets it and a dismiss or
                        // either choice clears it.
                        Box {
                            Text(
                                "批量设置",
                                modifier = Modifier
                                    .clickable { menuExpanded.value = true }
                                    .padding(horizontal = 8.dp, vertical = dimensionResource(R.dimen.spacing_xs)),
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            DropdownMenu(
                                expanded = menuExpanded.value,
                                onDismissRequest = { menuExpanded.value = false },
                            ) {
                                // Each choice closes the menu before calling onBatch, passing true
                                // for the enable-all item and false for the disable-all item.
                                DropdownMenuItem(
                                    text = { Text("全部开启") },
                                    onClick = {
                                        menuExpanded.value = false
                                        onBatch(true)
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text("全部关闭") },
                                    onClick = {
                                        menuExpanded.value = false
                                        onBatch(false)
                                    },
                                )
                            }
                        }
                    }
                    items.forEachIndexed { index, item ->
                        SwitchPreferenceRow(item) { checked -> onItemToggle(item, checked) }
                        // Dividers are drawn only between rows: with three items, indices 0 and 1
                        // get one and index 2 does not; an empty list draws no rows and no
                        // dividers.
                        if (index < items.lastIndex) {
                            HorizontalDivider(
                                modifier = Modifier.padding(vertical = 1.dp),
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                            )
                        }
                    }
                }
            }
            else -> {
                // Every kind other than 0 and 1 lands here: state holds the info flag, onItemClick
                // the reset flag, onToggle busy, onAction loading and onRefresh the save flag.
                val busy = onToggle as MutableState<Boolean>
                val loading = onAction as State<Boolean>
                val infoRequested = state as MutableState<Boolean>
                // The info button is never disabled, while reset and save are disabled whenever
                // busy or loading is true; all three clicks only raise a flag for the caller to
                // act on.
                IconButton(onClick = { infoRequested.value = true }) {
                    Icon(Icons.Filled.Info, contentDescription = null)
                }
                val resetRequested = onItemClick as MutableState<Boolean>
                IconButton(
                    onClick = { resetRequested.value = true },
                    enabled = !busy.value && !loading.value,
                ) {
                    Icon(Icons.Filled.Refresh, contentDescription = null)
                }
                val saveRequested = onRefresh as MutableState<Boolean>
                IconButton(
                    onClick = { saveRequested.value = true },
                    enabled = !busy.value && !loading.value,
                ) {
                    Icon(Icons.Filled.Done, contentDescription = null)
                }
            }
        }
    }
}
