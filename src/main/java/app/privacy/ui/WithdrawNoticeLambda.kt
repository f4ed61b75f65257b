/*
 * Shows the withdrawal confirmation notice as one line of secondary-coloured text, formatted with
 * the app's name. The single shared NOTICE instance is called like a function through the invoke
 * operator.
 */
package app.privacy.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.AppColorPalettes

/** 隐私撤回确认提示的 composable lambda */
internal class WithdrawNoticeLambda private constructor() {
    companion object {
        @JvmField
        val NOTICE = WithdrawNoticeLambda()
    }

    @Composable
    operator fun invoke() {
        // The app_name string is passed as the format argument of the notice resource, so the
        // notice text always carries the current app name.
        Text(
            text = stringResource(R.string.privacy_withdraw_confirm_notice, stringResource(R.string.app_name)),
            modifier = Modifier.padding(16.dp),
            color = AppColorPalettes.current.textSecondary,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
    }
}
