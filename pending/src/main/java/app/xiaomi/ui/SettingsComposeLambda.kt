/*
 * Draws a settings section for choosing a VideoQuality. The section column holds a box, the box
 * runs a nested variant-1 lambda that shows the selected quality's display name in a text field,
 * and that field's dropdown is filled by a variant-0 lambda with one entry per quality. The
 * variants nest by constructing one another and passing the same scope and two state holders
 * along. The nesting swaps the two holders, so what selectedType and expanded hold depends on the
 * variant.
 */
package app.xiaomi.ui

import com.lorlarix.osbot.ui.settings.SettingsClickHandlers
import com.lorlarix.osbot.ui.settings.SettingsStateLambda
import app.ixnetra.serializers.VideoQuality
import app.call.ui.e4_2
import app.chat.ui.ComposeUtils
import app.chat.ui.StateActionLambda
import app.credential.StateUpdateLambda
import app.platform.LambdaDispatcher

/**
 * Composable lambda bodies selected by [variant]: 0 fills the video quality dropdown menu,
 * 1 draws the dropdown box with its text field, any other value draws the section card column.
 */
class SettingsComposeLambda private constructor(
    val variant: Int,
    val scope: ie.e_2,
    val selectedType: m0.v0_2,
    val expanded: m0.v0_2,
) : Function3<Any?, Any?, Any?, Unit> {

    constructor(scope: ie.e_2, selectedType: m0.v0_2, expanded: m0.v0_2) : this(0, scope, selectedType, expanded)

    /**
     * This form takes selectedType before expanded and lets the caller choose the variant.
     */
    constructor(selectedType: m0.v0_2, expanded: m0.v0_2, scope: ie.e_2, variant: Int) :
        this(variant, scope, selectedType, expanded)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Unit {
        when (variant) {
            0 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                // Example: changed 16 gives 16 and 0x51 equal to 16, so when composer.z() is also
                // true, composer.L() runs instead of emitting menu entries. Changed 17 gives 17
                // and always draws.
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // Entries follow the declaration order of VideoQuality.entries, and each is
                    // paired with a SettingsClickHandlers for that quality.
                    for (quality in VideoQuality.entries) {
                        j0.v1.f(
                            u0.f_2.b(composer, 1646849666, LambdaDispatcher(4, quality)),
                            SettingsClickHandlers(quality, scope, selectedType, expanded, 6),
                            null, false, null, null, null, composer, 6
                        )
                    }
                }
                return Unit
            }
            1 -> {
                val boxScope = p1 as j0.h2_2
                val composer = p2 as m0.o
                var changed = (p3 as Number).toInt()
                // When bits 0xe are empty, they are filled from composer.f(boxScope): 4 if it
                // returns true, otherwise 2. For example, changed 0 becomes 2, and 2 and 0x5b is
                // 2, not 18, so the body draws.
                if ((changed and 0xe) == 0) {
                    changed = changed or (if (composer.f(boxScope)) 4 else 2)
                }
                if ((changed and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    val selected = selectedType
                    // Here selectedType must hold a VideoQuality, or the cast throws.
                    val displayName = (selected.value as VideoQuality).displayName
                    val modifier = boxScope.b(androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f))
                    val shape = b0.e_2.a(8)
                    e4_2.a(
                        displayName, SettingsFieldLambdas.onValueChange, modifier, false, true, null,
                        SettingsComposableSingletons.label, null,
                        u0.f_2.b(composer, 1155418217, SettingsStateLambda(expanded, 21)),
                        null, null, null, null, false, 0, 0, null, shape, null, composer, 806903856, 0, 6290856
                    )
                    val isExpanded = expanded.value as Boolean
                    // The value from composer.H() is compared with the m0.k_2.a marker, so a
                    // StateActionLambda is created and handed to composer.c0 only when the marker
                    // comes back. This happens inside the group opened by composer.Q and closed by
                    // composer.r(false).
                    composer.Q(-946908491)
                    var rememberedValue = composer.H()
                    if (rememberedValue === m0.k_2.a) {
                        rememberedValue = StateActionLambda(expanded, 11)
                        composer.c0(rememberedValue)
                    }
                    val onDismiss = rememberedValue as () -> Any?
                    composer.r(false)
                    // The last argument copies changed into the 0x70000 range. For example,
                    // changed 4 gives 4 shl 15 = 0x20000, which combined with 0x6030 gives
                    // 0x26030.
                    boxScope.a(
                        isExpanded, onDismiss, null, null,
                        u0.f_2.b(composer, -1989551537, SettingsComposeLambda(scope, selected, expanded)),
                        composer, 0x6030 or (changed shl 15 and 0x70000)
                    )
                }
                return Unit
            }
            else -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f), 16, 12
                    )
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val keyHash = composer.P
                    val localMap = composer.n()
                    val constructor = t1.i_2.b
                    val content = r1.x0_2.h(modifier)
                    composer.T()
                    // composer.O chooses composer.m with t1.i_2.b over composer.f0. The same flag,
                    // or a mismatch between composer.H() and keyHash, triggers
                    // ComposeUtils.updateKeyHash.
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setKeyHash = t1.i_2.f
                    if (composer.O || composer.H() != keyHash) {
                        ComposeUtils.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeUtils.applyContent(0, content, m0.t1_2(composer), composer, 2058660585)
                    val enabledState = selectedType
                    // In this variant, selectedType holds a Boolean rather than the VideoQuality
                    // that variant 1 expects.
                    val checked = enabledState.value as Boolean
                    composer.Q(1847849585)
                    var rememberedValue = composer.H()
                    if (rememberedValue === m0.k_2.a) {
                        rememberedValue = StateUpdateLambda(enabledState, 5)
                        composer.c0(rememberedValue)
                    }
                    val onCheckedChange = rememberedValue as (Any?) -> Any?
                    composer.r(false)
                    // The nested lambda receives expanded as its selectedType and this Boolean
                    // state as its expanded. So in this variant the expanded holder must carry the
                    // VideoQuality, and the Boolean becomes the open flag that variant 1 reads.
                    j0.v1.g(
                        checked, onCheckedChange, null,
                        u0.f_2.b(composer, 45664640, SettingsComposeLambda(expanded, enabledState, scope, 1)),
                        composer, 3120
                    )
                    ComposeUtils.insert(composer, false, true, false, false)
                }
                return Unit
            }
        }
    }
}
