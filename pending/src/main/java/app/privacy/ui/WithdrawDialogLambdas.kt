/*
 * Renders the body and the two button labels of the privacy withdrawal dialog as composables. The
 * body is a scrolling column with one block per entry in WITHDRAW_CONSEQUENCES, and each button is
 * a single text label. Text colours are read from AppColorPalettes.LocalAppColors when the
 * composable runs.
 */
package app.privacy.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R
import e1.t_2
import g2.k_2
import app.theme.AppColorPalettes

/** 隐私撤回对话框的 composable lambda */
internal class WithdrawDialogLambdas private constructor(@Suppress("unused") private val nothing: Int) {
    /**
     * The three shared instances differ only in the constructor argument, and each one exposes all
     * three composables.
     */
    companion object {
        @JvmField val CONTENT = WithdrawDialogLambdas(0)
        @JvmField val ACKNOWLEDGE_BUTTON = WithdrawDialogLambdas(1)
        @JvmField val CANCEL_BUTTON = WithdrawDialogLambdas(2)
    }

    @Composable
    fun content(paddingValues: PaddingValues) {
        // Modifier order matters here: the dialog's padding is applied outside the scroll so it
        // stays fixed, while the horizontal spacing comes after verticalScroll and so scrolls with
        // the content.
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).verticalScroll(rememberScrollState()).padding(horizontal = dimensionResource(R.dimen.spacing_m)),
        ) {
            // Entries are shown in list order, with title and description each resolved from
            // string resource ids; an empty list leaves only the trailing spacer.
            for (item in WITHDRAW_CONSEQUENCES) {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Text(
                        text = stringResource(item.title),
                        color = AppColorPalettes.LocalAppColors.current.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = k_2.p,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = stringResource(item.description),
                        color = AppColorPalettes.LocalAppColors.current.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
            // The trailing 16dp gap keeps the last description off the bottom edge when the column
            // is scrolled to its end.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

    @Composable
    fun acknowledgeButton(scope: RowScope) {
        // The label gets 4dp vertical padding so its height matches the cancel label.
        Text(
            text = stringResource(R.string.privacy_withdraw_acknowledge),
            modifier = Modifier.padding(vertical = 4.dp),
            color = t_2.c,
            fontSize = 16.sp,
        )
    }

    @Composable
    fun cancelButton(scope: RowScope) {
        Text(
            text = stringResource(R.string.privacy_withdraw_cancel),
            modifier = Modifier.padding(vertical = 4.dp),
            color = AppColorPalettes.LocalAppColors.current.textPrimary,
            fontSize = 16.sp,
        )
    }
}
