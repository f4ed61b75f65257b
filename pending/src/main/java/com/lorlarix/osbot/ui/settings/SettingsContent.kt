/*
 * Lays out the settings screen as one vertically scrolling column of cards. A card of the given
 * top-level setting rows comes first, and only when that list has entries. Two more cards hold the
 * custom API section and the TTS section, and they appear only while the search query is empty.
 * Every state holder is passed straight down, so edits made inside the sections write to the
 * caller's MutableState objects. The function itself only reads the search query.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.lorlarix.osbot.R

/**
 * Each MutableState belongs to the caller, which keeps it alive and may read it, for example when
 * saving. A change to searchQuery.value recomposes this function and shows or hides the API and
 * TTS cards.
 */
@Composable
fun SettingsContent(
    paddingValues: PaddingValues,
    items: List<TopSetting>,
    searchQuery: MutableState<String>,
    viewModel: SettingsViewModel,
    llmProviderState: MutableState<String>,
    apiKeyState: MutableState<String>,
    modelNameState: MutableState<String>,
    openaiBaseUrlState: MutableState<String>,
    anthropicBaseUrlState: MutableState<String>,
    modelProviderIdState: MutableState<String>,
    temperatureState: MutableState<String>,
    maxTokensState: MutableState<String>,
    systemPromptState: MutableState<String>,
    topPState: MutableState<String>,
    voiceState: MutableState<String>,
    speedState: MutableState<String>,
    pitchState: MutableState<String>,
    volumeState: MutableState<String>,
    ttsEnabledState: MutableState<Boolean>
) {
    // The modifier order matters. Padding comes before the scroll, so the scroll area sits inside
    // the insets. imePadding reserves room for the on-screen keyboard, so fields near the bottom
    // can still be scrolled into view while typing.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .imePadding()
            .padding(horizontal = 12.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // An empty list skips both the card and its spacer, so no blank card or extra gap appears
        // above the sections.
        if (items.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                // Each row takes its title, subtitle and icon from one TopSetting, in list order.
                items.forEach { setting ->
                    SettingItem(
                        title = setting.label,
                        subtitle = setting.description,
                        iconResId = setting.iconResId,
                        onClick = { }
                    )
                }
            }
            Spacer(
                modifier = Modifier.height(
                    dimensionResource(R.dimen.spacing_l)
                )
            )
        }

        // The remaining sections are shown only while the search query is empty
        if (searchQuery.value.isEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                // The same state objects are handed over unchanged, so whatever the section writes
                // is visible to the caller without any callback.
                CustomApiSection(
                    llmProvider = llmProviderState,
                    apiKey = apiKeyState,
                    viewModel = viewModel,
                    modelName = modelNameState,
                    openaiBaseUrl = openaiBaseUrlState,
                    anthropicBaseUrl = anthropicBaseUrlState,
                    modelProviderId = modelProviderIdState,
                    temperature = temperatureState,
                    maxTokens = maxTokensState,
                    systemPrompt = systemPromptState,
                    topP = topPState
                )
            }
            Spacer(
                modifier = Modifier.height(dimensionResource(R.dimen.spacing_l))
            )

            Card(modifier = Modifier.fillMaxWidth()) {
                TtsSection(
                    voice = voiceState,
                    speed = speedState,
                    viewModel = viewModel,
                    pitch = pitchState,
                    volume = volumeState,
                    ttsEnabled = ttsEnabledState
                )
            }
            // The trailing spacer leaves the same large gap below the last card as between the
            // cards.
            Spacer(
                modifier = Modifier.height(dimensionResource(R.dimen.spacing_l))
            )
        }
    }
}
