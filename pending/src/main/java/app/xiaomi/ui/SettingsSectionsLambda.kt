/*
 * Provides two content callbacks for a country settings screen in one class. Any non-zero variant
 * treats the receiver as padding values, emits a scrollable column node by hand, and places a
 * SectionCard whose content is a new variant 0 instance sharing the same captured fields, followed
 * by a hint text and spacers. Variant 0 lists an auto-detect row, selected while selectedCountry
 * holds null, then one row per country with dividers, selected when its id equals the stored
 * value. Each row's click handler is given selectedCountry together with context, scope and
 * navGraphActions.
 */
package app.xiaomi.ui

import android.content.Context
import app.chat.ui.ChatUiHelpers
import app.chat.ui.ComposeUtils
import app.chat2.ChatSelectionLambda
import app.chat.ChatUiSupport
import app.navigation.NavGraphActions
import app.theme.AppColorPalettes
import app.theme.AppColors
import app.ixnetra.serializers.MiCountry
import com.lorlarix.osbot.ui.settings.SettingsClickHandlers
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import kotlin.jvm.internal.Lambda

/** [variant] 0 fills the country section card, any other value lays out the whole screen column. */
class SettingsSectionsLambda(
    val countries: List<MiCountry>,
    val selectedCountry: m0.v0_2<String?>,
    val context: Context,
    val scope: ie.e_2,
    val navGraphActions: NavGraphActions,
    val variant: Int,
) : Lambda<Unit>(3), (Any, m0.o, Int) -> Unit {

    override fun invoke(receiver: Any, composer: m0.o, changed: Int) {
        when (variant) {
            0 -> {
                // changed and 0x51 keeps bits 0, 4 and 6; only 16, meaning bit 4 set and the
                // others clear, combined with composer.z() true, skips to composer.L().
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    ChatUiHelpers.SelectableRow("自动检测", null, selectedCountry.value == null,
                            SettingsClickHandlers(context, scope, navGraphActions, selectedCountry), composer, 6, 2)
                    for (country in countries) {
                        // A divider comes before every country row, so n countries give n
                        // dividers: one after the auto-detect row and one between each later pair.
                        val modifier: y0.o = androidx.compose.foundation.layout.b_2.k(y0.l_2.a, 16f, 0f, 2)
                        composer.Q(-2042549896)
                        val colors = composer.k(AppColorPalettes.LocalAppColors) as AppColors
                        composer.r(false)
                        j0.v1.j(modifier, 0f, colors.divider, composer, 6, 2)
                        // The country name is the first text and region.code the second;
                        // ChatSelectionLambda receives this country, the shared captured objects
                        // and the number 2.
                        ChatUiHelpers.SelectableRow(country.name, country.region.code, selectedCountry.value == country.id,
                                ChatSelectionLambda(country, context, scope, navGraphActions, selectedCountry, 2), composer, 0, 0)
                    }
                }
            }
            else -> {
                val paddingValues = receiver as w.p0_2
                // If bits 1 to 3 of changed (mask 0xe) are all clear, 4 or 2 is added depending on
                // composer.f(paddingValues); otherwise changed is used as it is. For example,
                // changed 0 with f true gives 4.
                val dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(paddingValues)) 4 else 2) else changed
                // 0x5b keeps bits 0, 1, 3, 4 and 6, and 18 means only bits 1 and 4 are set; dirty
                // 18 can skip, but dirty 20 masks to 16 and always draws.
                if ((dirty and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    val scrollModifier: y0.o = a.a_2.C(androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c,
                            paddingValues), a.a_2.w(composer))
                    // The value 16 is both the column's side padding and, further down, the height
                    // of the gap below the card.
                    val horizontalPadding = 16f
                    val columnModifier: y0.o = androidx.compose.foundation.layout.b_2.k(scrollModifier, horizontalPadding, 0f, 2)
                    // Column layout node emitted by hand: measure policy, local map, key hash, then modifier.
                    composer.Q(-483455358)
                    val measurePolicy: r1.h0 = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap: m0.g1_2 = composer.n()
                    val constructor: t1.n_2 = t1.i_2.b
                    val skippableUpdate: u0.a_2 = r1.x0_2.h(columnModifier)
                    composer.T()
                    // composer.O decides between composer.m(constructor) and composer.f0(); the
                    // measure policy and local map are set afterwards in either case.
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash: t1.h_2 = t1.i_2.f
                    // The key-hash setter runs when composer.O is true or when composer.H()
                    // returns a value different from compositeKeyHash.
                    if (composer.O || composer.H() != compositeKeyHash) {
                        ComposeUtils.setCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    ComposeUtils.invokeSkippableUpdate(0, skippableUpdate, m0.t1_2(composer), composer, 2058660585)
                    val modifier: y0.l_2 = y0.l_2.a
                    // Spacer heights in order are 8 above the card, 16 between the card and the
                    // hint, and 40 below the hint.
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, 8f))
                    ChatUiSupport.SectionCard(u0.f_2.b(composer, 570665332,
                            SettingsSectionsLambda(countries, selectedCountry, context, scope, navGraphActions, 0)), composer, 6)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, horizontalPadding))
                    val textStyle: b2.a0_2 = (composer.k(x7_2.a) as v7_2).o
                    composer.Q(-2042549896)
                    val colors = composer.k(AppColorPalettes.LocalAppColors) as AppColors
                    composer.r(false)
                    val textColor = colors.secondaryText
                    t7_2.b("国家/地区决定授权时连接的云端服务器",
                            androidx.compose.foundation.layout.b_2.k(modifier, 4f, 0f, 2), textColor, 0L, null, null, 0L, null,
                            0L, 0, false, 0, 0, null, textStyle, composer, 54, 0, 65528)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, 40f))
                    // Four closing calls follow the column body, the same count as the four
                    // opening calls above: two Q calls, T and the invokeSkippableUpdate call. The
                    // colour reads open and close their own pair.
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
            }
        }
    }
}
