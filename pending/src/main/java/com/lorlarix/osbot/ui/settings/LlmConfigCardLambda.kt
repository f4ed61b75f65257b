/*
 * Draws a vertical card whose title comes from R.string.llm_custom_config, followed by a toggle,
 * seven text fields, a save button and, while savedState holds true, a line from
 * R.string.llm_save_success. Every value shown comes from the m0.v0_2 holders given to the
 * constructor. Each row reads its holder's value and receives a setter that c0.o builds from that
 * same holder. The save button gets every holder, plus viewModel and dialogState, through
 * LlmConfigSaveLambda. Each row follows one fixed order: read the value, look up or build the
 * setter, call the widget, then add an sa.a_2.e spacer sized by spacing_l.
 */
package com.lorlarix.osbot.ui.settings

import com.lorlarix.osbot.R

import app.call.ui.e4_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2

/**
 * invoke reads these fields and never reassigns them; toggleState and savedState must hold Boolean
 * values and the other seven must hold String values, or the casts in invoke throw
 * ClassCastException.
 */
class LlmConfigCardLambda constructor(
    val toggleState: m0.v0_2,
    val dialogState: m0.j2_2,
    val viewModel: SettingsViewModel,
    val nameState: m0.v0_2,
    val urlState: m0.v0_2,
    val apiKeyState: m0.v0_2,
    val modelState: m0.v0_2,
    val endpointState: m0.v0_2,
    val promptState: m0.v0_2,
    val temperatureState: m0.v0_2,
    val savedState: m0.v0_2
) : (w.s_2, m0.o, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(column: w.s_2, composer: m0.o, changed: Int) {
        // The body runs unless both checks pass. With changed = 16, 16 and 0x51 is 16, so
        // composer.z() decides; with changed = 17 the result is 17 and the card is drawn whatever
        // composer.z() returns.
        if ((changed and 0x51) == 16 && composer.z()) {
            composer.L()
        } else {
            // The 16f value reaches only the column's own modifier; every child below starts again
            // from modifierCompanion, not from paddedModifier.
            val padding = 16f
            val modifierCompanion = y0.l_2.a
            val paddedModifier = androidx.compose.foundation.layout.b_2.i(modifierCompanion, padding)
            composer.Q(-483455358)
            val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
            composer.Q(-1323940314)
            val compositeKeyHash = composer.P
            val localMap = composer.n()
            val nodeFactory = t1.i_2.b
            val skippableContent = r1.x0_2.h(paddedModifier)
            composer.T()
            if (composer.O) {
                composer.m(nodeFactory)
            } else {
                composer.f0()
            }
            m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
            m0.p_2.Q(localMap, composer, t1.i_2.d)
            val setCompositeKeyHash = t1.i_2.f
            // The hash goes through m8.z_2.w when composer.O is true or when composer.H() returns
            // a different value; when composer.O is false and the value read equals
            // compositeKeyHash, the call is left out.
            if (composer.O || composer.H() != compositeKeyHash) {
                m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            m8.z_2.x(0, skippableContent, m0.t1_2(composer), composer, 2058660585)
            val title = zd.t_2.I(R.string.llm_custom_config, composer)
            val localTypography = x7_2.a
            // composer.k(localTypography) must return a v7_2; the title uses its h style, while
            // the success line below uses its k style.
            val titleStyle = (composer.k(localTypography) as v7_2).h
            t7_2.b(title,
                    androidx.compose.foundation.layout.b_2.m(modifierCompanion, 0.0f, 0.0f, 0.0f, w4.q_2.i(R.dimen.spacing_m, composer), 7),
                    0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 0, 0, 65532)
            val toggle = toggleState
            val toggleValue = toggle.value as Boolean
            composer.Q(-1500115205)
            // The setter is built only when the value read from composer.H() is the m0.k_2.a
            // marker, compared by identity; any other value is cast and used as is, and every text
            // field below repeats this pattern.
            var toggleSetter: Any? = composer.H()
            val empty = m0.k_2.a
            if (toggleSetter === empty) {
                // Each c0.o call passes its own number: 5 for the toggle, then 6 through 12 for
                // name, url, apiKey, model, endpoint, prompt and temperature, in screen order.
                toggleSetter = c0.o(toggle, 5)
                composer.c0(toggleSetter)
            }
            val onToggle = toggleSetter as (Boolean) -> Unit
            // Each composer.Q call that opens a setter lookup is matched here by
            // composer.r(false); a new field needs the same pair around its lookup.
            composer.r(false)
            // The toggle's content lambda receives dialogState, the same toggle holder and
            // viewModel, with 2 as its last argument, and is passed to u0.f_2.b together with
            // -133495209.
            j0.v1.g(toggleValue, onToggle, null,
                    u0.f_2.b(composer, -133495209, SettingsContentLambda(dialogState, toggle, viewModel, 2)), composer, 3120)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val name = nameState
            val nameValue = name.value as String
            val nameModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500113421)
            var nameSetter: Any? = composer.H()
            if (nameSetter === empty) {
                nameSetter = c0.o(name, 6)
                composer.c0(nameSetter)
            }
            val onNameChange = nameSetter as (String) -> Unit
            composer.r(false)
            // Name is the only field that passes null for the placeholder, and name and url pass
            // null for the trailing icon. Their last three integers differ from the 14156208,
            // 12583296, 8253240 shared by the five calls from apiKey on, so a new field should
            // copy the call whose filled slots it matches.
            e4_2.a(nameValue, onNameChange, nameModifier, false, false, null, LlmConfigComposables.nameLabel, null, null, null, null,
                    null, null, true, 0, 0, null, null, null, composer, 1573296, 12582912, 8257464)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val url = urlState
            val urlValue = url.value as String
            val urlModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500112967)
            var urlSetter: Any? = composer.H()
            if (urlSetter === empty) {
                urlSetter = c0.o(url, 7)
                composer.c0(urlSetter)
            }
            val onUrlChange = urlSetter as (String) -> Unit
            composer.r(false)
            e4_2.a(urlValue, onUrlChange, urlModifier, false, false, null, LlmConfigComposables.urlLabel,
                    LlmConfigComposables.urlPlaceholder, null, null, null, null, null, true, 0, 0, null, null, null, composer,
                    14156208, 12582912, 8257336)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val apiKey = apiKeyState
            val apiKeyValue = apiKey.value as String
            val apiKeyModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500112422)
            var apiKeySetter: Any? = composer.H()
            if (apiKeySetter === empty) {
                apiKeySetter = c0.o(apiKey, 8)
                composer.c0(apiKeySetter)
            }
            val onApiKeyChange = apiKeySetter as (String) -> Unit
            composer.r(false)
            e4_2.a(apiKeyValue, onApiKeyChange, apiKeyModifier, false, false, null, LlmConfigComposables.apiKeyLabel,
                    LlmConfigComposables.apiKeyPlaceholder, null, LlmConfigComposables.apiKeyTrailingIcon, null, null, null, true, 0,
                    0, null, null, null, composer, 14156208, 12583296, 8253240)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val model = modelState
            val modelValue = model.value as String
            val modelModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500111801)
            var modelSetter: Any? = composer.H()
            if (modelSetter === empty) {
                modelSetter = c0.o(model, 9)
                composer.c0(modelSetter)
            }
            val onModelChange = modelSetter as (String) -> Unit
            composer.r(false)
            e4_2.a(modelValue, onModelChange, modelModifier, false, false, null, LlmConfigComposables.modelLabel,
                    LlmConfigComposables.modelPlaceholder, null, LlmConfigComposables.modelTrailingIcon, null, null, null, true, 0,
                    0, null, null, null, composer, 14156208, 12583296, 8253240)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val endpoint = endpointState
            val endpointValue = endpoint.value as String
            val endpointModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500111184)
            var endpointSetter: Any? = composer.H()
            if (endpointSetter === empty) {
                endpointSetter = c0.o(endpoint, 10)
                composer.c0(endpointSetter)
            }
            val onEndpointChange = endpointSetter as (String) -> Unit
            composer.r(false)
            e4_2.a(endpointValue, onEndpointChange, endpointModifier, false, false, null, LlmConfigComposables.endpointLabel,
                    LlmConfigComposables.endpointPlaceholder, null, LlmConfigComposables.endpointTrailingIcon, null, null, null,
                    true, 0, 0, null, null, null, composer, 14156208, 12583296, 8253240)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val prompt = promptState
            val promptValue = prompt.value as String
            val promptModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500110510)
            var promptSetter: Any? = composer.H()
            if (promptSetter === empty) {
                promptSetter = c0.o(prompt, 11)
                composer.c0(promptSetter)
            }
            val onPromptChange = promptSetter as (String) -> Unit
            composer.r(false)
            e4_2.a(promptValue, onPromptChange, promptModifier, false, false, null, LlmConfigComposables.promptLabel,
                    LlmConfigComposables.promptPlaceholder, null, LlmConfigComposables.promptTrailingIcon, null, null, null, true,
                    0, 0, null, null, null, composer, 14156208, 12583296, 8253240)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            val temperature = temperatureState
            // Temperature is kept and edited as a String like the other fields; nothing here
            // checks it or converts it to a number.
            val temperatureValue = temperature.value as String
            val temperatureModifier = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
            composer.Q(-1500109825)
            var temperatureSetter: Any? = composer.H()
            if (temperatureSetter === empty) {
                temperatureSetter = c0.o(temperature, 12)
                composer.c0(temperatureSetter)
            }
            val onTemperatureChange = temperatureSetter as (String) -> Unit
            composer.r(false)
            e4_2.a(temperatureValue, onTemperatureChange, temperatureModifier, false, false, null,
                    LlmConfigComposables.temperatureLabel, LlmConfigComposables.temperaturePlaceholder, null,
                    LlmConfigComposables.temperatureTrailingIcon, null, null, null, true, 0, 0, null, null, null, composer, 14156208,
                    12583296, 8253240)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))

            // LlmConfigSaveLambda gets the holders in the order name, url, apiKey, endpoint,
            // prompt, temperature, model, which differs from the screen order, where model comes
            // before endpoint; savedState follows, then 0.
            j0.v1.a(LlmConfigSaveLambda(viewModel, dialogState, name, url, apiKey, endpoint, prompt, temperature, model, savedState, 0),
                    androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f), false, null, null, null, null, null, null,
                    LlmConfigComposables.saveButtonContent, composer, 805306416, 508)
            composer.Q(247488097)
            // The spacer and message are added only on passes where savedState holds true; on a
            // pass where it is false, both are left out.
            if (savedState.value as Boolean) {
                d6.b_2.z(R.dimen.spacing_s, composer, modifierCompanion, composer)
                val savedText = zd.t_2.I(R.string.llm_save_success, composer)
                val savedStyle = (composer.k(localTypography) as v7_2).k
                t7_2.b(savedText, null, (composer.k(j0.n1_2.a) as j0.k1_2).a, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        savedStyle, composer, 0, 0, 65530)
            }
            m8.z_2.C(composer, false, false, true, false)
            composer.r(false)
        }
    }
}
