/*
 * Renders a JSON editor for one of two configs, chosen by kind: 0 selects the MCP server config
 * and any other value selects the SubAgent config. The panel reads and writes MutableStates
 * supplied by the caller. valueState holds the edited text, errorState an optional error message,
 * and savedState and resetState are flags that show confirmation lines. Typing goes through
 * SettingsTextSetter and reset goes through SettingsActionHandler. Saving calls
 * viewModel.saveMcpConfig for MCP, or uses SettingsActionHandler with mode 2 for SubAgent, so the
 * recomposition that follows shows whatever those handlers write into the states.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R

/**
 * 配置编辑面板 —— 用于 MCP 服务器配置（kind 为 0）和 SubAgent 配置的 JSON 编辑。
 */
class ConfigEditorPanel(
    private val valueState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val savedState: MutableState<Boolean>,
    private val resetState: MutableState<Boolean>,
    private val viewModel: SettingsViewModel,
    private val kind: Int
) {
    /**
     * The caller's padding values are applied before the panel's own horizontal inset.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // 0 为 MCP 配置，其余均按 SubAgent 配置处理
        val variant = if (kind == 0) 0 else 1
        // The Triple is unpacked into title, hint and saved message; for example kind 3 gives
        // variant 1, so the SubAgent texts and handlers are used.
        val (title, hint, savedMsg) = when (variant) {
            0 -> Triple(
                "编辑 MCP 服务器配置（JSON）",
                "保存后需重启应用以生效",
                "配置已保存，重启应用后生效"
            )
            else -> Triple(
                "编辑 SubAgent 配置（JSON）",
                "保存后调用 reload_agents_config 工具或重启应用以生效",
                "配置已保存，调用 reload_agents_config 或重启应用后生效"
            )
        }

        // The outer padding is applied first and the 12 dp horizontal padding inside it, so the
        // content clears both.
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 12.dp)) {
            Text(
                title,
                modifier = Modifier.padding(bottom = dimensionResource(R.dimen.spacing_s)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                hint,
                modifier = Modifier.padding(bottom = dimensionResource(R.dimen.spacing_l)),
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall
            )
            // The text setter is built once on first composition and reused on later
            // recompositions, and weight(1f) lets the field take all the height the fixed rows
            // leave.
            OutlinedTextField(
                value = valueState.value,
                onValueChange = remember { SettingsTextSetter(valueState, errorState, variant) },
                modifier = Modifier.fillMaxWidth().weight(1f),
                textStyle = TextStyle(fontSize = 13.sp, fontFamily = FontFamily.Monospace),
                label = { Text("JSON") },
                placeholder = { Text("{}") }
            )
            // The spacer separates the editor from the status lines and buttons below it.
            Spacer(Modifier.height(dimensionResource(R.dimen.spacing_m)))
            // The error line appears only while errorState holds non-null text; setting it to null
            // hides it.
            errorState.value?.let {
                Text(
                    it,
                    modifier = Modifier.padding(bottom = dimensionResource(R.dimen.spacing_s)),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The saved message depends only on savedState, independent of the reset flag.
            if (savedState.value) {
                Text(
                    savedMsg,
                    modifier = Modifier.padding(bottom = dimensionResource(R.dimen.spacing_s)),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The reset and saved lines are separate checks, so both show at once if both flags
            // are true.
            if (resetState.value) {
                Text(
                    "配置已重置为默认",
                    modifier = Modifier.padding(bottom = dimensionResource(R.dimen.spacing_s)),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Both buttons get weight(1f), so they split the row width equally around the spacing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_m))
            ) {
                // The reset handler receives resetState as its flag and the variant as its mode,
                // and it is rebuilt on every recomposition rather than remembered.
                OutlinedButton(
                    onClick = SettingsActionHandler(viewModel, valueState, resetState, errorState, variant),
                    modifier = Modifier.weight(1f)
                ) { Text("重置") }
                // The two variants save through different handlers: the MCP config is checked as
                // it is saved, and a failure shows in the error line.
                Button(
                    onClick = if (variant == 0) {
                        { viewModel.saveMcpConfig(valueState.value, savedState, errorState) }
                    } else {
                        // The same handler class as reset is used here, but with savedState and
                        // mode 2 where reset passes resetState and the variant.
                        SettingsActionHandler(viewModel, valueState, savedState, errorState, 2)
                    },
                    modifier = Modifier.weight(1f)
                ) { Text("保存") }
            }
        }
    }
}
