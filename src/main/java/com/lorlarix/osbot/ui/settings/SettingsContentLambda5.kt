/*
 * Supplies thirty fixed pieces of settings UI, such as labels, hints, icons and an avatar, as
 * composable functions that take no arguments, each chosen by an integer index set at
 * construction. The companion object builds one shared instance for each index from 0 to 29, so
 * callers can pass these objects wherever a `@Composable () -> Unit` slot is expected. Each call
 * to invoke reads strings, dimensions and theme values from the current composition again, so the
 * output follows locale and theme changes without new instances.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R

// Composable content slots for the settings screens, selected by index
class SettingsContentLambda5(private val index: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Any index above 28 or below 0 falls to the else branch, so index 29 and every
        // out-of-range value render the same text. A new slot needs its own branch before else and
        // a matching companion field.
        when (index) {
            // Both padding values come from dimension resources, so spacing follows resource
            // qualifiers. The box centres a single line of text.
            0 -> Box(modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.spacing_xl), vertical = dimensionResource(R.dimen.voice_option_padding_vertical)), contentAlignment = Alignment.Center) {
                // The dp value of the dimension is reused as an sp count, so 20dp becomes 20.sp
                // and follows the user's font scale. maxLines = 1 truncates longer translations.
                Text(text = stringResource(R.string.about_osbot_check_update), color = AppColorPalettes.current.textSecondary, fontSize = dimensionResource(R.dimen.text_headline1).value.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            }
            1 -> Text(text = stringResource(R.string.account_title), style = MaterialTheme.typography.bodyMedium)
            // The content description comes from a string resource, so screen readers announce the
            // back action in the current locale.
            2 -> Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.navigate_back))
            3 -> {
            Box(contentAlignment = Alignment.Center) {
    // A null contentDescription marks the avatar as decorative, so accessibility services skip it.
    // The avatar has a fixed 40dp size and uses the theme's primary tint.
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        modifier = Modifier.size(40.dp),
        tint = MaterialTheme.colorScheme.primary
    )
            }
}
            4 -> Icon(imageVector = Icons.Filled.Edit, contentDescription = stringResource(R.string.action_edit), tint = AppColorPalettes.current.textSecondary)
            5 -> Text(text = stringResource(R.string.credential_username))
            6 -> Text(text = stringResource(R.string.credential_password))
            // The error colour from the theme marks this icon as destructive, unlike the edit
            // icon, which uses the palette's secondary text colour.
            7 -> Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(R.string.action_delete), tint = MaterialTheme.colorScheme.error)
            8 -> Text(text = stringResource(R.string.credential_delete_confirm_title))
            9 -> Text(text = stringResource(R.string.credential_domain))
            10 -> Text(text = stringResource(R.string.credential_domain_hint))
            11 -> Text(text = stringResource(R.string.settings_debug_mode))
            // This is literal text rather than a string resource, so it is never translated. The
            // same holds for indexes 15, 25, 28 and the else branch.
            12 -> Text(text = "0.7")
            13 -> Text(text = stringResource(R.string.llm_temperature_range))
            14 -> Text(text = stringResource(R.string.llm_max_messages))
            15 -> Text(text = "50")
            16 -> Text(text = stringResource(R.string.llm_max_messages_hint))
            17 -> Text(text = stringResource(R.string.llm_openai_base_url))
            18 -> Text(text = stringResource(R.string.llm_openai_base_url_default))
            19 -> Text(text = stringResource(R.string.llm_openai_base_url_hint))
            20 -> Text(text = stringResource(R.string.llm_anthropic_base_url))
            21 -> Text(text = stringResource(R.string.llm_anthropic_base_url_default))
            // Draws exactly the same back icon as index 2, and only the index tells the two apart.
            22 -> Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.navigate_back))
            23 -> Text(text = stringResource(R.string.llm_anthropic_base_url_hint))
            24 -> Text(text = stringResource(R.string.llm_provider_id))
            25 -> Text(text = "e.g., provider-123")
            26 -> Text(text = stringResource(R.string.llm_provider_id_hint))
            27 -> Text(text = stringResource(R.string.llm_service_provider))
            28 -> Text(text = "OpenAI")
            else -> Text(text = "Anthropic")
        }
    }

    /**
     * Each field holds one instance created when the companion initialises. The field name is the
     * only link to its index, so renumbering branches in invoke silently changes what these names
     * draw.
     */
    companion object {
        @JvmField val checkUpdateLabel = SettingsContentLambda5(0)
        @JvmField val accountTitle = SettingsContentLambda5(1)
        @JvmField val navigateBackIcon = SettingsContentLambda5(2)
        @JvmField val personAvatar = SettingsContentLambda5(3)
        @JvmField val editIcon = SettingsContentLambda5(4)
        @JvmField val usernameLabel = SettingsContentLambda5(5)
        @JvmField val passwordLabel = SettingsContentLambda5(6)
        @JvmField val deleteIcon = SettingsContentLambda5(7)
        @JvmField val deleteConfirmTitle = SettingsContentLambda5(8)
        @JvmField val domainLabel = SettingsContentLambda5(9)
        @JvmField val domainHint = SettingsContentLambda5(10)
        @JvmField val debugModeLabel = SettingsContentLambda5(11)
        @JvmField val temperaturePlaceholder = SettingsContentLambda5(12)
        @JvmField val temperatureRange = SettingsContentLambda5(13)
        @JvmField val maxMessagesLabel = SettingsContentLambda5(14)
        @JvmField val maxMessagesPlaceholder = SettingsContentLambda5(15)
        @JvmField val maxMessagesHint = SettingsContentLambda5(16)
        @JvmField val openAiBaseUrlLabel = SettingsContentLambda5(17)
        @JvmField val openAiBaseUrlDefault = SettingsContentLambda5(18)
        @JvmField val openAiBaseUrlHint = SettingsContentLambda5(19)
        @JvmField val anthropicBaseUrlLabel = SettingsContentLambda5(20)
        @JvmField val anthropicBaseUrlDefault = SettingsContentLambda5(21)
        /**
         * Index 22 sits between the Anthropic base URL entries, so the field order here does not
         * follow the on-screen grouping.
         */
        @JvmField val llmNavigateBackIcon = SettingsContentLambda5(22)
        @JvmField val anthropicBaseUrlHint = SettingsContentLambda5(23)
        @JvmField val providerIdLabel = SettingsContentLambda5(24)
        @JvmField val providerIdPlaceholder = SettingsContentLambda5(25)
        @JvmField val providerIdHint = SettingsContentLambda5(26)
        @JvmField val serviceProviderLabel = SettingsContentLambda5(27)
        @JvmField val openAiOption = SettingsContentLambda5(28)
        @JvmField val anthropicOption = SettingsContentLambda5(29)
    }
}
