/*
 * Provides one function object whose constructor-fixed kind picks a settings-screen UI piece or a
 * menu transform-origin calculation, and every branch reads or writes the single shared
 * MutableState. For the composable kinds, p0 must be the Composer and p1 the change flags; render
 * either skips the group or runs the chosen body. The type held in state depends on kind: Boolean
 * for visibility toggles, trailing buttons and dropdown icons, String or nullable String for
 * fields and rows, DeviceFilterConfig? for the filter row, a composable slot for the content
 * kinds, and the computed origin for kinds 7 and 8. A value of the wrong type makes the matching
 * cast throw ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.calculateTransformOrigin
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.dialog
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import buttons.ButtonLabels
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import common.CommonLabels
import overlay.DialogLayout
import palette.currentPalette
import panels.PanelLabels
import theme.LocalAppColors

/**
 * 设置页中多个 Lambda 的合并实现：按 [kind] 选择要执行的 Lambda 体，
 * 所有状态读写都经由 [state]。
 */
class SettingsLambdaContent(
    val state: MutableState<Any?>,
    val kind: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Several kinds share one body: 2, 5, 6, 10, 11, 18 and 19 differ only in the button label, 3,
     * 21 and 22 all draw the dropdown icon, and 15 and 17 both run the content slot; any kind
     * outside 0 to 24, negatives included, reaches the device filter row.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (kind) {
            0 -> render(p0, p1) { renderFilledVisibilityIcon() }
            1 -> render(p0, p1) { renderIconButton() }
            2 -> render(p0, p1) { renderTrailingButton(SettingsButtonLabels.buttonLabel) }
            3 -> render(p0, p1) { renderDropdownIcon() }
            4 -> render(p0, p1) { renderLabeledTextField() }
            5 -> render(p0, p1) { renderTrailingButton(SettingsDialogLabels.buttonLabel) }
            6 -> render(p0, p1) { renderTrailingButton(SettingsPromptLabels.buttonLabel) }
            // 菜单定位完成后记录缩放动画的变换原点
            7 -> state.value = calculateTransformOrigin(p0 as IntRect, p1 as IntRect)
            // Kind 8 runs the same computation as kind 7; p0 and p1 must both be IntRect or the
            // cast throws.
            8 -> state.value = calculateTransformOrigin(p0 as IntRect, p1 as IntRect)
            // A mask of 3 tests only the low two bits, so a set bit 3 does not block skipping:
            // changed 10 gives 10 and 3 = 2, which skips, while under the default mask 10 and 11 =
            // 10 and the body runs.
            9 -> render(p0, p1, skipMask = 3) { renderMoreContent() }
            10 -> render(p0, p1) { renderTrailingButton(PanelLabels.buttonLabel) }
            11 -> render(p0, p1) { renderTrailingButton(CommonLabels.buttonLabel) }
            12 -> render(p0, p1) { renderOptionalText() }
            13 -> render(p0, p1) { renderOutlinedVisibilityIcon() }
            14 -> render(p0, p1) { renderOutlinedIconButton() }
            15 -> render(p0, p1) { renderContentSlot() }
            16 -> render(p0, p1) { renderDialogLayout() }
            17 -> render(p0, p1) { renderContentSlot() }
            18 -> render(p0, p1) { renderTrailingButton(ButtonLabels.firstLabel) }
            19 -> render(p0, p1) { renderTrailingButton(ButtonLabels.secondLabel) }
            20 -> render(p0, p1) { renderTextField() }
            21 -> render(p0, p1) { renderDropdownIcon() }
            22 -> render(p0, p1) { renderDropdownIcon() }
            23 -> render(p0, p1) { renderCountryRow() }
            24 -> render(p0, p1) { renderLanguageRow() }
            else -> render(p0, p1) { renderDeviceFilterRow() }
        }
        // The result is Unit for every kind, including 7 and 8, whose only effect is the write to
        // state.
        return Unit
    }

    /** 参数未变化且可跳过时跳过本组，否则以 [p0] 中的 Composer 执行 [body]。 */
    @Suppress("UNCHECKED_CAST")
    private fun render(p0: Any?, p1: Any?, skipMask: Int = 0x0B, body: @Composable () -> Unit) {
        // p0 must be a Composer and p1 a Number, or these casts throw before anything is drawn.
        val composer = p0 as Composer
        val changed = (p1 as Number).toInt()
        // Under the default mask 0b1011, changed 2 gives 2 and the group is skipped only while the
        // composer is skipping; changed 3 gives 3, so the body runs even when nothing needs it.
        if ((changed and skipMask) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Composable Lambda 编译后即 (Composer, Int) -> Unit
            (body as (Composer, Int) -> Unit).invoke(composer, 0)
        }
    }

    @Composable
    private fun renderFilledVisibilityIcon() {
        // State must be a Boolean; true selects the VisibilityOff icon together with the
        // hide-password description, and false selects the show variants.
        val icon = if (state.value as Boolean) Icons.Filled.VisibilityOff else Icons.Filled.Visibility
        Icon(
            imageVector = icon,
            contentDescription = if (state.value as Boolean) {
                stringResource(R.string.credential_hide_password)
            } else {
                stringResource(R.string.credential_show_password)
            },
        )
    }

    @Composable
    private fun renderIconButton() {
        // remember keeps one lambda instance across recompositions, and the lambda reads state at
        // click time, so each click flips whatever value is current.
        val onIconButtonClick = remember { { state.value = !(state.value as Boolean) } }
        IconButton(onClick = onIconButtonClick) { renderFilledVisibilityIcon() }
    }

    @Composable
    private fun renderTrailingButton(label: @Composable RowScope.() -> Unit) {
        // Every click writes false, whatever the previous value was.
        val onTrailingClick = remember { { state.value = false } }
        TextButton(onClick = onTrailingClick, content = label)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun renderDropdownIcon() {
        // The shared Boolean is passed straight through as the expanded flag that sets the arrow's
        // direction.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = state.value as Boolean)
    }

    @Composable
    private fun renderLabeledTextField() {
        val text = state.value as String
        // Each edit stores the full new string in state, and the field shows it on the next
        // recomposition because value is read from state.
        val onTfValueChange = remember { { v: String -> state.value = v } }
        OutlinedTextField(
            value = text,
            onValueChange = onTfValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = SettingsFieldLabels.label,
            placeholder = SettingsFieldLabels.placeholder,
            singleLine = true,
        )
    }

    @Composable
    private fun renderOptionalText() {
        // A null state renders as an empty Text instead of throwing.
        val text = state.value as String?
        Text(text ?: "")
    }

    @Composable
    private fun renderOutlinedVisibilityIcon() {
        val icon = if (state.value as Boolean) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility
        Icon(
            imageVector = icon,
            contentDescription = if (state.value as Boolean) "隐藏密码" else "显示密码",
        )
    }

    @Composable
    private fun renderOutlinedIconButton() {
        val onIconButtonClick = remember { { state.value = !(state.value as Boolean) } }
        IconButton(onClick = onIconButtonClick) { renderOutlinedVisibilityIcon() }
    }

    @Composable
    private fun renderDialogLayout() {
        // The dialog() semantics role wraps the layout, and mergeDescendants = false keeps the
        // children as separate accessibility nodes; the content comes from the slot held in state.
        DialogLayout(Modifier.semantics(mergeDescendants = false) { dialog() }) { renderContentSlot() }
    }

    @Composable
    private fun renderTextField() {
        val ctx = state.value as String
        // The field is not single-line, and the 200 dp minimum height leaves room for several
        // lines.
        val tfModifier = Modifier.fillMaxWidth().heightIn(min = 200.dp)
        val colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = currentPalette().textColor,
            unfocusedTextColor = currentPalette().textColor,
            focusedBorderColor = currentPalette().accentColor,
            unfocusedBorderColor = currentPalette().outlineColor.copy(alpha = 0.3f),
            cursorColor = currentPalette().accentColor,
        )
        // Only the numeric value of the dimension is kept, so a resource of 14 dp becomes 14.sp.
        val textStyle = TextStyle(fontSize = dimensionResource(R.dimen.text_body2).value.sp)
        val onTfValueChange = remember { { v: String -> state.value = v } }
        OutlinedTextField(
            value = ctx,
            onValueChange = onTfValueChange,
            modifier = tfModifier,
            textStyle = textStyle,
            colors = colors,
        )
    }

    @Composable
    private fun renderCountryRow() {
        // The title's weight(1f) takes the free width, which pushes the value text and chevron to
        // the right edge.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "国家/地区",
                modifier = Modifier.weight(1f),
                color = LocalAppColors.current.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
            )
            // State must be a String here; a null value fails this cast.
            val rowVal = state.value as String
            Text(rowVal, color = LocalAppColors.current.textSecondary, fontSize = 14.sp)
            Spacer(Modifier.width(4.dp))
            // Color.Unspecified skips tinting, so the drawable keeps its own colors.
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.Unspecified,
            )
        }
    }

    @Composable
    private fun renderLanguageRow() {
        // The layout matches the country row, with a different title.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "SPEC 语言",
                modifier = Modifier.weight(1f),
                color = LocalAppColors.current.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
            )
            val rowVal = state.value as String
            Text(rowVal, color = LocalAppColors.current.textSecondary, fontSize = 14.sp)
            Spacer(Modifier.width(4.dp))
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.Unspecified,
            )
        }
    }

    @Composable
    private fun renderDeviceFilterRow() {
        // The 56 dp minimum keeps the row height stable whether the summary line is one line or
        // the fallback text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "设备过滤配置",
                    color = LocalAppColors.current.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
                // A null config shows the unconfigured fallback text instead of a summary.
                val config = state.value as DeviceFilterConfig?
                if (config != null) {
                    // Only homes whose selected flag is set are counted here.
                    val homeCount = config.homes.count { it.selected }
                    // Room and excluded counts sum over every home, selected or not.
                    val roomCount = config.homes.sumOf { it.selectedRoomIds.size }
                    val excludedCount = config.homes.sumOf { it.excludedDids.size }
                    // For example, two selected homes with 3 and 1 selected room ids and no
                    // exclusions give "2个家庭，4个房间"; two excluded dids append "，排除2台".
                    val summary = "${homeCount}个家庭，${roomCount}个房间" +
                        (if (excludedCount > 0) "，排除${excludedCount}台" else "")
                    Text(summary, color = LocalAppColors.current.textSecondary, fontSize = 12.sp)
                } else {
                    Text(
                        "未配置，所有设备均可访问",
                        color = LocalAppColors.current.textSecondary,
                        fontSize = 12.sp,
                    )
                }
            }
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.Unspecified,
            )
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    private fun renderContentSlot() {
        // State must hold a composable lambda, which is invoked inside the current composition.
        val slot = state.value as @Composable () -> Unit
        slot()
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    private fun renderMoreContent() {
        // Kind 9 reaches this slot through render with a skip mask of 3; the lambda runs the same
        // way as in renderContentSlot.
        val slot = state.value as @Composable () -> Unit
        slot()
    }
}
