/*
 * Implements a zero-argument callback whose behaviour is set by a branch number fixed at
 * construction. It reads Compose state holders, casts their values to String, and starts
 * coroutines on the view model's scope or on a supplied CoroutineScope. The fields are positional
 * slots whose meaning depends on the branch, so callers must pass the states in the order that
 * branch reads them. invoke returns Unit once the coroutines are launched, without waiting for any
 * of them.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared action for the settings screen. [branch] 0 saves the LLM settings,
 * 1 saves a profile, any other value loads the entry named by [owner].
 */
class SettingsActionLambda2 : Lambda<Any?>, () -> Any? {
    private val branch: Int
    private val owner: Any?
    private val input: Any?
    private val provider: Any?
    private val apiKey: MutableState<Any?>
    private val modelName: MutableState<Any?>
    private val temperature: MutableState<Any?>
    private val openaiBaseUrl: MutableState<Any?>
    private val anthropicBaseUrl: MutableState<Any?>
    private val providerId: MutableState<Any?>
    private val maxTokens: MutableState<Any?>

    /**
     * Profile-save constructor: branch is forced to 1, model becomes the owner, and input is the
     * String later passed on to ProfileSaveCoroutine.
     */
    constructor(
        model: SettingsViewModel,
        input: String,
        provider: MutableState<Any?>,
        apiKey: MutableState<Any?>,
        modelName: MutableState<Any?>,
        temperature: MutableState<Any?>,
        openaiBaseUrl: MutableState<Any?>,
        anthropicBaseUrl: MutableState<Any?>,
        providerId: MutableState<Any?>,
        maxTokens: MutableState<Any?>
    ) : super(0) {
        this.branch = 1
        this.owner = model
        this.input = input
        this.provider = provider
        this.apiKey = apiKey
        this.modelName = modelName
        this.temperature = temperature
        this.openaiBaseUrl = openaiBaseUrl
        this.anthropicBaseUrl = anthropicBaseUrl
        this.providerId = providerId
        this.maxTokens = maxTokens
    }

    /**
     * General constructor with an untyped owner and provider. Branch 0 casts owner to
     * SettingsViewModel and provider to State, while the else branch casts owner to String and
     * provider to CoroutineScope.
     */
    constructor(
        owner: Any?,
        provider: Any?,
        apiKey: MutableState<Any?>,
        modelName: MutableState<Any?>,
        temperature: MutableState<Any?>,
        openaiBaseUrl: MutableState<Any?>,
        anthropicBaseUrl: MutableState<Any?>,
        providerId: MutableState<Any?>,
        maxTokens: MutableState<Any?>,
        input: MutableState<Any?>,
        branch: Int
    ) : super(0) {
        this.branch = branch
        this.owner = owner
        this.provider = provider
        this.apiKey = apiKey
        this.modelName = modelName
        this.temperature = temperature
        this.openaiBaseUrl = openaiBaseUrl
        this.anthropicBaseUrl = anthropicBaseUrl
        this.providerId = providerId
        this.maxTokens = maxTokens
        this.input = input
    }

    override fun invoke(): Any {
        when (branch) {
            0 -> {
                val model = owner as SettingsViewModel
                android.util.Log.d("LlmSettingsScreen", "Saving settings:")
                android.util.Log.d("LlmSettingsScreen", "  Provider: " + ((provider as State<*>).value as String))
                // The key itself is never logged: a non-empty key prints as *** and an empty one
                // as (empty).
                android.util.Log.d("LlmSettingsScreen", "  API Key: " + (if ((apiKey.value as String).isNotEmpty()) "***" else "(empty)"))
                android.util.Log.d("LlmSettingsScreen", "  Model: " + (modelName.value as String))
                android.util.Log.d("LlmSettingsScreen", "  Temperature: " + (temperature.value as String))
                android.util.Log.d("LlmSettingsScreen", "  OpenAI Base URL: " + (openaiBaseUrl.value as String))
                android.util.Log.d("LlmSettingsScreen", "  Anthropic Base URL: " + (anthropicBaseUrl.value as String))
                android.util.Log.d("LlmSettingsScreen", "  Model Provider ID: " + (providerId.value as String))
                // Each field is saved by its own coroutine with a distinct selector number. The
                // launches are independent, so this code does not fix the order in which they
                // finish.
                model.viewModelScope.launch(
                    block = SettingsSaveCoroutine(apiKey.value as String, model, null, 4))
                model.viewModelScope.launch(
                    block = SettingsSaveCoroutine(modelName.value as String, model, null, 6))
                // Unparseable temperature text is skipped rather than saved; for example, "0.7"
                // launches a save of 0.7, while "abc" launches nothing.
                val temp = (temperature.value as String).toDoubleOrNull()
                if (temp != null) {
                    val temperatureVal = temp.toDouble()
                    model.viewModelScope.launch(
                        block = SettingsRefreshContinuation(model, temperatureVal, null))
                }
                val maxTokensVal = (maxTokens.value as String).toIntOrNull()
                if (maxTokensVal != null) {
                    val tokens = maxTokensVal.toInt()
                    // Only positive counts are saved: "2048" is stored, while "0", "-5" or
                    // non-numeric text is dropped silently.
                    if (tokens > 0) {
                        model.viewModelScope.launch(
                            block = SettingsIntCoroutine(model, tokens, null, 0))
                    }
                }
                model.viewModelScope.launch(
                    block = SettingsSaveCoroutine(openaiBaseUrl.value as String, model, null, 8))
                model.viewModelScope.launch(
                    block = SettingsSaveCoroutine(anthropicBaseUrl.value as String, model, null, 3))
                // After this last launch the input state is set to true; because launch returns at
                // once, the flag can be true before the saves have finished.
                model.viewModelScope.launch(
                    block = SettingsSaveCoroutine(providerId.value as String, model, null, 7))
                (input as MutableState<Any?>).value = true
                return Unit
            }
            1 -> {
                val model = owner as SettingsViewModel
                val profileInput = input as String
                val profileProvider = (provider as State<*>).value as String
                val profileApiKey = apiKey.value as String
                val profileModel = modelName.value as String
                // The slots shift in this branch: temperature holds the OpenAI base URL,
                // openaiBaseUrl the Anthropic one, anthropicBaseUrl the provider ID, and
                // providerId the temperature text.
                val profileOpenaiBaseUrl = temperature.value as String
                val profileAnthropicBaseUrl = openaiBaseUrl.value as String
                val profileProviderId = anthropicBaseUrl.value as String
                // Falls back to 0.7 when the text does not parse, so "" and "warm" both save 0.7.
                val profileTemperature = (providerId.value as String).toDoubleOrNull() ?: 0.7
                model.viewModelScope.launch(
                    block = ProfileSaveCoroutine(model, profileInput, profileProvider, profileApiKey,
                        profileModel, profileOpenaiBaseUrl, profileAnthropicBaseUrl, profileProviderId,
                        profileTemperature, null, 0))
                // In this branch maxTokens is a plain state slot, cleared to null once the profile
                // save is launched.
                maxTokens.value = null
                return Unit
            }
            else -> {
                val launcher = provider as CoroutineScope
                val saved = input as MutableState<Any?>
                val models = owner as String
                // Here owner is a String key copied into apiKey. modelName and temperature are
                // then cleared and openaiBaseUrl is set to true, and that same openaiBaseUrl state
                // is handed to the launched block along with the remaining states.
                apiKey.value = models
                modelName.value = null
                temperature.value = null
                openaiBaseUrl.value = true
                launcher.launch(
                    block = c0.v_2(models, anthropicBaseUrl, providerId, maxTokens, saved,
                        openaiBaseUrl, null, 10))
                return Unit
            }
        }
    }
}
