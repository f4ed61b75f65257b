/*
 * Content function that wraps a ScreenContentLambda and a SettingsSectionContent with u0.f_2.b
 * under fixed keys. It reads AppColors from the composer and hands both wrapped contents, plus the
 * top bar colour, to j0.j0_2.a.
 */
package app.xiaomi.ui

import android.content.Context
import app.ui.compose2.ScreenContentLambda
import app.theme.AppColorPalettes
import app.theme.AppColors

class ContentLambda2(
    val safeLoadHandler: e4.p_2,
    val deviceControlActions: m0.v0_2<String>,
    val dataRevision: m0.v0_2<String>,
    val sceneListState: List<Any?>,
    val viewModeLabel: m0.j2_2<Any?>,
    val refreshState: m0.v0_2<Boolean>,
    val coroutineScope: ie.e_2,
    val sceneStepState: m0.v0_2<Any?>,
    val context: Context,
    val dashboardTabState: m0.v0_2<m0.v0_2<Any?>?>
) : (m0.o, Int) -> Unit {
    override fun invoke(composer: m0.o, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping
        if ((changed and 0xb) == 2 && composer.z()) {
            composer.L()
        } else {
            // dataRevision goes only to the screen content, while context, coroutineScope and the
            // scene and tab states go only to the section content. safeLoadHandler and
            // deviceControlActions feed both.
            val screenContent = u0.f_2.b(
                composer,
                -1570993984,
                ScreenContentLambda(safeLoadHandler, deviceControlActions, dataRevision, 25)
            )
            val sectionContent = u0.f_2.b(
                composer,
                -833230793,
                SettingsSectionContent(
                    sceneListState, viewModeLabel, deviceControlActions, refreshState, coroutineScope,
                    sceneStepState, context, safeLoadHandler, dashboardTabState
                )
            )
            composer.Q(-2042549896)
            val c = composer.k(AppColorPalettes.paletteMaterial) as AppColors
            composer.r(false)
            j0.j0_2.a(
                ContentLambdaSingletons.leadingSlot,
                null,
                screenContent,
                sectionContent,
                null,
                j0.v1.A(c.topBarBg, composer),
                composer,
                3462,
                82
            )
        }
    }
}
