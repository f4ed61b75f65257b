/*
 * Renders the label of a settings button as a single Compose Text, choosing a string resource or a
 * literal string by an integer code that is fixed when the instance is built. Callers take a ready
 * instance from the companion object and invoke it with a RowScope. The when block is the only
 * logic, and it keeps no state. The code alone decides the text, color and style. Several codes
 * produce identical output, and any code without its own branch falls through to the cancel
 * resource.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lorlarix.osbot.R

// Label content for the settings screen buttons; [kind] selects which label is shown.
class SettingsButtonContent(private val kind: Int) {
    /**
     * Each call emits exactly one Text, and the output depends only on kind. stringResource reads
     * the current configuration's resources on each composition, so resource labels follow the
     * app's locale.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        when (this.kind) {
            // Kinds 21 and 19 render identically: the delete resource drawn in the theme's error
            // color, which sets the destructive action apart from the neutral labels.
            21 -> {
                Text(
                    text = stringResource(id = R.string.rn_apps_delete),
                    color = MaterialTheme.colorScheme.error
                )
            }

            20 -> {
                Text(
                    text = stringResource(id = R.string.cancel)
                )
            }

            // Kinds 0 and 1 produce the same output. It is the only text given 4.dp of vertical
            // padding and the bodyLarge style, so these labels sit taller than the others.
            0 -> {
                Text(
                    text = stringResource(id = R.string.account_go_system_settings),
                    modifier = Modifier.padding(vertical = 4.dp),
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // Literal strings here skip resource lookup and so stay the same under any locale.
            // Kinds 23, 14 and 9 share one literal, as do kinds 15 and 11, and kinds 22 and 8.
            16 -> {
                Text(
                    text = "\u786e\u8ba4"
                )
            }

            23 -> {
                Text(
                    text = "\u4fdd\u5b58"
                )
            }

            17 -> {
                Text(
                    text = stringResource(id = R.string.prompt_editor_reset)
                )
            }

            15 -> {
                Text(
                    text = "\u53d6\u6d88"
                )
            }

            1 -> {
                Text(
                    text = stringResource(id = R.string.account_go_system_settings),
                    modifier = Modifier.padding(vertical = 4.dp),
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            14 -> {
                Text(
                    text = "\u4fdd\u5b58"
                )
            }

            7 -> {
                Text(
                    text = stringResource(id = R.string.llm_save_as_config)
                )
            }

            // Kinds 10, 12 and 13 use labelMedium, a smaller type style than the default that the
            // other literal branches get.
            10 -> {
                Text(
                    text = "\u52a0\u8f7d",
                    style = MaterialTheme.typography.labelMedium
                )
            }

            9 -> {
                Text(
                    text = "\u4fdd\u5b58"
                )
            }

            12 -> {
                Text(
                    text = "\u66f4\u65b0",
                    style = MaterialTheme.typography.labelMedium
                )
            }

            19 -> {
                Text(
                    text = stringResource(id = R.string.rn_apps_delete),
                    color = MaterialTheme.colorScheme.error
                )
            }

            2 -> {
                Text(
                    text = stringResource(id = R.string.action_delete)
                )
            }

            13 -> {
                Text(
                    text = "\u5220\u9664",
                    style = MaterialTheme.typography.labelMedium
                )
            }

            6 -> {
                Text(
                    text = stringResource(id = R.string.action_save)
                )
            }

            22 -> {
                Text(
                    text = "\u6062\u590d\u9ed8\u8ba4"
                )
            }

            18 -> {
                Text(
                    text = stringResource(id = R.string.prompt_editor_save)
                )
            }

            11 -> {
                Text(
                    text = "\u53d6\u6d88"
                )
            }

            // Kinds 20, 5 and 3 and the else branch all show the cancel resource with the default
            // style.
            5 -> {
                Text(
                    text = stringResource(id = R.string.cancel)
                )
            }

            8 -> {
                Text(
                    text = "\u6062\u590d\u9ed8\u8ba4"
                )
            }

            4 -> {
                Text(
                    text = stringResource(id = R.string.action_save)
                )
            }

            24 -> {
                Text(
                    text = stringResource(id = R.string.tools_reset_confirm)
                )
            }

            3 -> {
                Text(
                    text = stringResource(id = R.string.cancel)
                )
            }

            else -> {
                // Reached by kind 25 and by any code outside 0 to 24. For example,
                // SettingsButtonContent(99) shows the cancel text instead of failing.
                Text(
                    text = stringResource(id = R.string.cancel)
                )
            }
        }
    }

    /**
     * Each instance holds only its kind, so one shared instance can be used by every screen that
     * needs that label.
     */
    companion object {
        val AccountSystemSettingsButton = SettingsButtonContent(0)
        val OutlinedAccountSystemSettingsButton = SettingsButtonContent(1)
        val DeleteTextButton = SettingsButtonContent(2)
        val CancelTextButton = SettingsButtonContent(3)
        val SaveTextButton = SettingsButtonContent(4)
        val CancelTextButtonAlt = SettingsButtonContent(5)
        val SaveButton = SettingsButtonContent(6)
        val SaveAsConfigOutlinedButton = SettingsButtonContent(7)
        val RestoreDefaultOutlinedButton = SettingsButtonContent(8)
        val SaveButtonPlain = SettingsButtonContent(9)
        val LoadingTonalButton = SettingsButtonContent(10)
        val CancelTextButtonPlain = SettingsButtonContent(11)
        val UpdateOutlinedButton = SettingsButtonContent(12)
        val DeleteOutlinedButton = SettingsButtonContent(13)
        val SaveTextButtonPlain = SettingsButtonContent(14)
        val CancelTextButtonSecondary = SettingsButtonContent(15)
        val ConfirmTextButton = SettingsButtonContent(16)
        val ResetOutlinedButton = SettingsButtonContent(17)
        val PromptSaveButton = SettingsButtonContent(18)
        val DeleteTextButtonWithColor = SettingsButtonContent(19)
        val CancelTextButtonThird = SettingsButtonContent(20)
        val DeleteTextButtonWithColorAlt = SettingsButtonContent(21)
        val RestoreDefaultOutlinedButtonAlt = SettingsButtonContent(22)
        val SaveButtonAlt = SettingsButtonContent(23)
        val ResetTextButton = SettingsButtonContent(24)
        /**
         * Code 25 has no branch of its own and resolves through the else branch to the cancel
         * resource.
         */
        val CancelTextButtonFallback = SettingsButtonContent(25)
    }
}
