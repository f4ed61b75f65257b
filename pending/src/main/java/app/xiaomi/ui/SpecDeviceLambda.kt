/*
 * Draws three kinds of Compose content for a spec device from one class, and invoke() picks which
 * one by mode. Mode 0 is a detail page, mode 1 wraps that page in a rounded card, and mode 2 (also
 * any other mode value) is a group row that can expand to show its device list. The private
 * constructor keeps loosely typed slots (model, extra, loadingState, errorState, rulesState,
 * configState) whose meaning depends on which public constructor filled them. Each branch of
 * invoke() casts those slots back to the types its constructor stored, so a mode must be paired
 * with the matching constructor. Expansion is driven by the shared expandedKeys list: the header
 * adds or removes deviceKey there, while each instance's expanded flag is fixed when it is built.
 */
package app.xiaomi.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.ui.settings.SettingsBackButton
import com.lorlarix.osbot.ui.settings.SettingsViewModel
import com.lorlarix.osbot.ui.settings.SpecDeviceTitle
import com.lorlarix.osbot.ui.settings.SpecFilterPanel
import com.lorlarix.osbot.ui.settings.editSpecFilter
import kotlinx.coroutines.CoroutineScope

/**
 * 米家 Spec 设备相关的 Compose 内容：
 * mode 0 为设备详情页，mode 1 为承载详情页的弹窗卡片，mode 2 为可展开的设备分组条目
 */
class SpecDeviceLambda private constructor(
    private val mode: Int,
    private val deviceKey: String,
    private val expanded: Boolean,
    private val expandedKeys: SnapshotStateList<String>,
    private val model: Any,
    private val filtered: Boolean,
    private val namesState: MutableState<Map<String, String>>,
    private val extra: Any,
    private val pageState: MutableState<*>,
    private val filterState: MutableState<*>,
    private val selectionState: MutableState<*>,
    private val expandedState: MutableState<*>,
    private val loadingState: Any,
    private val errorState: Any,
    private val rulesState: Any,
    private val configState: Any
) {

    /**
     * Builds a group row (mode 2). The device list goes into model and the coroutine scope into
     * extra. The loading, error, rules and config states keep their MutableState form, which is
     * what renderHeader and the else branch of invoke() cast them back to.
     */
    constructor(
        deviceKey: String,
        expanded: Boolean,
        expandedKeys: SnapshotStateList<String>,
        devices: List<*>,
        filtered: Boolean,
        namesState: MutableState<Map<String, String>>,
        scope: CoroutineScope,
        pageState: MutableState<*>,
        filterState: MutableState<*>,
        selectionState: MutableState<*>,
        expandedState: MutableState<*>,
        loadingState: MutableState<*>,
        errorState: MutableState<*>,
        rulesState: MutableState<*>,
        configState: MutableState<*>
    ) : this(
        2, deviceKey, expanded, expandedKeys, devices, filtered, namesState, scope,
        pageState, filterState, selectionState, expandedState,
        loadingState, errorState, rulesState, configState
    )

    /**
     * Builds a detail page or card, with mode taken from the caller. The label goes into extra,
     * onBack into loadingState, viewModel into errorState, and rules and config into rulesState
     * and configState. Branches 0 and 1 of invoke() read them back from those slots. The parameter
     * order is not the primary constructor's order: device comes before filtered, which comes
     * before deviceKey.
     */
    constructor(
        expanded: Boolean,
        device: MIoTSpecDevice,
        filtered: Boolean,
        deviceKey: String,
        label: String,
        onBack: () -> Unit,
        viewModel: SettingsViewModel,
        namesState: MutableState<Map<String, String>>,
        pageState: MutableState<*>,
        filterState: MutableState<*>,
        selectionState: MutableState<*>,
        expandedState: MutableState<*>,
        rules: SpecFilterRules,
        config: SpecTypeLevelConfig,
        expandedKeys: SnapshotStateList<String>,
        mode: Int
    ) : this(
        mode, deviceKey, expanded, expandedKeys, device, filtered, namesState, label,
        pageState, filterState, selectionState, expandedState,
        onBack, viewModel, rules, config
    )

    /**
     * Fills the area below the app bar of the detail page. It takes only device and config as
     * arguments and reads filtered, expandedKeys, namesState and the page, filter and selection
     * states from the instance.
     */
    @Composable
    private fun renderFilterBody(
        device: MIoTSpecDevice,
        config: SpecTypeLevelConfig
    ) {
        val colors = MaterialTheme.colorScheme
        // A device with an empty services collection gets a centered info icon and the no-services
        // message instead of a list, so specServiceItems is never called with nothing to show.
        if (device.services.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Info,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = colors.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_s)))
                    Text(
                        text = stringResource(R.string.spec_no_services),
                        color = colors.onSurfaceVariant
                    )
                }
            }
        } else {
            // 未启用时以半透明显示服务列表
            LazyColumn(
                modifier = Modifier.fillMaxSize().alpha(if (filtered) 1f else 0.5f),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // The service rows get the same expandedKeys list that group headers toggle, so
                // their expansion state lives in that one shared list.
                specServiceItems(
                    device, config, expandedKeys, namesState, filtered,
                    pageState, filterState, selectionState
                )
            }
        }
    }

    /**
     * Draws the clickable summary row of a group. Clicking the row toggles the group, the filter
     * button opens the filter editor, and a trailing chevron shows the current expansion state.
     */
    @Composable
    private fun renderHeader(devices: List<*>, scope: CoroutineScope) {
        val colors = MaterialTheme.colorScheme
        val typography = MaterialTheme.typography
        // The lambda is keyed on deviceKey and expanded, so a change in either produces a new
        // lambda that branches on the current expanded value. Without the keys, a lambda
        // remembered from an earlier composition would keep removing or adding according to the
        // old value.
        val onToggle: () -> Unit = remember(deviceKey, expanded) {
            {
                if (expanded) expandedKeys.remove(deviceKey) else expandedKeys.add(deviceKey)
            }
        }
        Row(
            modifier = Modifier
                .clickable(onClick = onToggle)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.Category,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.primary
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The display name comes from the shared names map. A missing entry gives null,
                // which selects the layout that shows only the shortened key.
                val name = namesState.value[deviceKey]
                // 设备 key 以 ":" 分段，段数足够时只显示第 4、5 段
                val parts = deviceKey.split(":")
                // For example, "a:b:c:d:e:f" splits into 6 parts and shows "d:e". "a:b" has only 2
                // parts, so the whole key is shown.
                val shortKey = if (parts.size >= 5) {
                    parts[3] + ":" + parts[4]
                } else {
                    deviceKey
                }
                // With 3 devices and filtering on, this gives "3 台设备 · 已配置过滤". With filtering off,
                // it gives only "3 台设备".
                val countText = "${devices.size} 台设备" + if (filtered) " · 已配置过滤" else ""
                if (name != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A weight with fill = false lets a long name shrink and end in an
                        // ellipsis, which keeps the short key beside it visible. A short name does
                        // not stretch to fill the row.
                        Text(
                            text = name,
                            modifier = Modifier.weight(1f, fill = false),
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = shortKey,
                            color = colors.onSurfaceVariant,
                            maxLines = 1,
                            style = typography.labelSmall
                        )
                    }
                    Text(
                        text = countText,
                        color = colors.onSurfaceVariant,
                        style = typography.labelSmall
                    )
                } else {
                    Text(
                        text = shortKey,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = typography.bodyMedium
                    )
                    Text(
                        text = countText,
                        color = colors.onSurfaceVariant,
                        style = typography.labelSmall
                    )
                }
            }
            // The filter editor receives the group's key, the scope and all shared states. Casting
            // loadingState, errorState and rulesState to MutableState matches only what the mode 2
            // constructor stores, so this header is reached only from the else branch.
            IconButton(
                onClick = {
                    editSpecFilter(
                        deviceKey, scope, pageState, filterState, selectionState, expandedState,
                        namesState, loadingState as MutableState<*>, errorState as MutableState<*>,
                        rulesState as MutableState<*>
                    )
                },
                modifier = Modifier.size(28.dp)
            ) {
                // Passes the filtered flag so the button can reflect whether this group already
                // has a filter configured.
                FilterIcon(filtered)
            }
            // ExpandLess is shown when the group is open and ExpandMore when it is closed. The
            // icon follows the instance's expanded flag, not the list itself.
            Icon(
                imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.onSurfaceVariant
            )
        }
    }

    /**
     * Renders the content for this instance's mode. The unchecked-cast suppression covers the slot
     * casts, which succeed only when the mode matches the constructor that filled the slots.
     */
    @Suppress("UNCHECKED_CAST")
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        when (mode) {
            0 -> {
                val device = model as MIoTSpecDevice
                val label = extra as String
                // The back callback sits in the loadingState slot, and the view model in
                // errorState, exactly as the detail constructor stored them.
                val onBack = loadingState as () -> Unit
                val viewModel = errorState as SettingsViewModel
                val rules = rulesState as SpecFilterRules
                val config = configState as SpecTypeLevelConfig
                Column {
                    TopAppBar(
                        title = { SpecDeviceTitle(expanded, deviceKey, device, label) },
                        navigationIcon = { SettingsBackButton(onBack) },
                        actions = {
                            SpecDeviceActions(
                                expanded, viewModel, namesState,
                                pageState, filterState, selectionState, expandedState
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        )
                    )
                    HorizontalDivider()
                    // In the detail page, expanded controls whether the filter panel appears
                    // between the app bar and the service list, rather than controlling a group's
                    // expansion.
                    if (expanded) {
                        Surface(
                            shape = RoundedCornerShape(0.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            SpecFilterPanel(
                                expandedState, rules, namesState,
                                pageState, filterState, selectionState
                            )
                        }
                        HorizontalDivider()
                    }
                    renderFilterBody(device = device, config = config)
                }
            }
            1 -> {
                // The card takes 95% of the available width and 85% of the available height, so
                // the page inside it scrolls within a bounded area.
                Surface(
                    modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.85f),
                    shape = RoundedCornerShape(16.dp),
                    color = LocalAppColors.current.surface,
                    tonalElevation = 6.dp
                ) {
                    // Re-creates this instance in mode 0 with the same slot values, passed in the
                    // detail constructor's parameter order, and invokes it at once. Mode 1 is
                    // therefore the same page, drawn inside the card.
                    SpecDeviceLambda(
                        expanded,
                        model as MIoTSpecDevice,
                        filtered,
                        deviceKey,
                        extra as String,
                        loadingState as () -> Unit,
                        errorState as SettingsViewModel,
                        namesState,
                        pageState,
                        filterState,
                        selectionState,
                        expandedState,
                        rulesState as SpecFilterRules,
                        configState as SpecTypeLevelConfig,
                        expandedKeys,
                        0
                    )()
                }
            }
            else -> {
                // Any mode other than 0 or 1 lands here, and the slots are read as a mode 2 group:
                // the device list and the coroutine scope.
                val devices = model as List<*>
                val scope = extra as CoroutineScope
                Column {
                    renderHeader(devices = devices, scope = scope)
                    // The header always shows. The device list fades in and out with expanded, and
                    // a new expanded value arrives only with a new instance.
                    AnimatedVisibility(visible = expanded) {
                        // Here configState is handed on as a MutableState, unlike in modes 0 and
                        // 1, where the same slot holds a SpecTypeLevelConfig.
                        SpecDeviceList(
                            devices,
                            configState as MutableState<*>,
                            deviceKey,
                            scope,
                            pageState,
                            filterState,
                            selectionState,
                            expandedState,
                            namesState,
                            loadingState as MutableState<*>,
                            errorState as MutableState<*>,
                            rulesState as MutableState<*>
                        )
                    }
                }
            }
        }
    }
}
