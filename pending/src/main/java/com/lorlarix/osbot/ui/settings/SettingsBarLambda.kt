/*
 * Draws the settings top bar in two layers: an instance of any kind other than 0 calls j0.j0_2.c
 * with the shared title and wraps a new kind-0 instance holding the same onBack, and that kind-0
 * instance calls j0.v1.k with onBack and the shared back icon. Both layers emit nothing and call L
 * when changed masked with 0xb equals 2 and composer.z() returns true.
 */
package com.lorlarix.osbot.ui.settings

/**
 * Composable lambda for the settings top bar: kind 0 renders the navigation icon button,
 * any other kind renders the bar itself with that icon button as navigation content.
 */
class SettingsBarLambda(
    val onBack: e4.p_2,
    val kind: Int,
) : kotlin.jvm.internal.j(2), sd.e_2 {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as m0.o
                // Example: changed 6 gives 6 and 11 = 2, so z() then decides; changed 3 gives 3,
                // so the button is always drawn.
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val icon = SettingsComposableLambdas.backIcon
                    j0.v1.k(onBack, null, false, null, null, icon, composer, 196608, 30)
                }
                return ed.w_2.a
            }
            else -> {
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    j0.j0_2.c(
                        SettingsComposableLambdas.topBarTitle,
                        null,
                        u0.f_2.b(composer, -1804377494, SettingsBarLambda(onBack, 0)),
                        null,
                        null,
                        null,
                        composer,
                        390,
                    )
                }
                return ed.w_2.a
            }
        }
    }
}
