/*
 * Draws credential and cache UI chosen by an integer kind, reading and writing caller-owned states
 * passed in untyped. Kind 0 lays out a hint, a username field and a password field whose masking
 * follows a boolean state. Kind 1 shows either a result message with a confirm button, or a
 * progress message, bar and percentage. Any other kind wraps the kind 1 content in a rounded
 * dialog surface. The type and meaning of each of the three states depend on the kind, so callers
 * must pass them in the order each branch casts them.
 */
package app.credential

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.theme.HintTextColor
import app.theme.LocalAppColors
import com.lorlarix.osbot.R

/**
 * kind 0：用户名/密码输入表单；kind 1：SPEC 缓存更新进度内容；其他：承载 kind 1 内容的圆角面板。
 */
internal class CredentialForm(
    private val kind: Int,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
) {

    /**
     * The states arrive as MutableState<*>, so each branch casts them; the casts are unchecked,
     * and a state of the wrong type fails only when its value is read or written, with a
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                // Kind 0 expects two String states and then a Boolean state.
                val usernameState = firstState as MutableState<String>
                val passwordState = secondState as MutableState<String>
                // 为 true 时以明文显示密码
                val showPasswordState = thirdState as MutableState<Boolean>
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        text = stringResource(R.string.credential_input_hint),
                        color = HintTextColor,
                        style = MaterialTheme.typography.bodySmall,
                    )

                    // 用户名输入框
                    OutlinedTextField(
                        value = usernameState.value,
                        onValueChange = { usernameState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { CredentialFieldContent.USERNAME() },
                        singleLine = true,
                    )

                    // 密码输入框
                    OutlinedTextField(
                        value = passwordState.value,
                        onValueChange = { passwordState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { CredentialFieldContent.PASSWORD() },
                        trailingIcon = {
                            // 密码显示/隐藏切换
                            IconButton(onClick = { showPasswordState.value = !showPasswordState.value }) {
                                // The icon shows the action a tap would take: VisibilityOff while
                                // the password is plain, Visibility while it is masked; the same
                                // state also picks the field's visual transformation.
                                Icon(
                                    imageVector = if (showPasswordState.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    contentDescription = null,
                                )
                            }
                        },
                        visualTransformation = if (showPasswordState.value) VisualTransformation.None else PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            }

            1 -> {
                // 结果文本不为 null 时显示结果，否则显示进度说明与进度条
                val resultState = firstState as MutableState<String?>
                // Kind 1 expects a nullable String result, then a String message, then a Float
                // progress.
                val messageState = secondState as MutableState<String>
                val progressState = thirdState as MutableState<Float>
                Column(modifier = Modifier.padding(24.dp)) {
                    Text(
                        text = "更新所有 SPEC 缓存",
                        modifier = Modifier.padding(bottom = 16.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // A non-null result takes over the panel, hiding the progress message and bar
                    // until it is cleared.
                    if (resultState.value != null) {
                        Text(
                            text = resultState.value!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Confirming writes null back to the result state, which switches the
                        // panel back to the progress view on the next recomposition.
                        TextButton(
                            onClick = { resultState.value = null },
                            modifier = Modifier.align(Alignment.End),
                        ) {
                            Text(text = stringResource(R.string.confirm_action))
                        }
                    } else {
                        Text(
                            text = messageState.value,
                            modifier = Modifier.padding(bottom = 12.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Progress is read as a fraction, where 0 is empty and 1 is full.
                        LinearProgressIndicator(
                            progress = progressState.value,
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.primary,
                            trackColor = MaterialTheme.colorScheme.surfaceVariant,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The percentage truncates rather than rounds: a progress of 0.456 gives
                        // 45.6, shown as 45%, and 0.999 shows 99%.
                        Text(
                            text = "${(progressState.value * 100).toInt()}%",
                            modifier = Modifier.align(Alignment.End),
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

            else -> {
                // Takes the dialog surface color from the app colors composition local, so the
                // panel follows the current app colors.
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = LocalAppColors.current.dialogSurface,
                    tonalElevation = 6.dp,
                ) {
                    // A kind 1 form is built on each composition of this branch and given the same
                    // three states, so the panel shows exactly what the caller's states hold.
                    CredentialForm(1, firstState, secondState, thirdState)()
                }
            }
        }
    }
}
