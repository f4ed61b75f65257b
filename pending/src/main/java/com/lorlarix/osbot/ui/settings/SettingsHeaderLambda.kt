/*
 * Builds a settings top bar from one class in two roles. The outer instance passes
 * SettingsHeaderSingletons.title and a wrapped inner instance, holding the same navigator and
 * variant 0, to j0.j0_2.c. The inner instance emits a j0.v1.k button with the navigator as its
 * click argument and the singleton navigation icon.
 */
package com.lorlarix.osbot.ui.settings

import kotlin.jvm.internal.Lambda
import app.component.SettingsNavAction

// Variant 0 emits the navigation icon button; any other variant emits the top bar around it.
class SettingsHeaderLambda(
    val navigator: SettingsNavAction,
    val variant: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = composerArg as m0.o
                // Both branches skip emission only when changed masked with 0xb is 2 and
                // composer.z() is true.
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    j0.v1.k(navigator, null, false, null, null, SettingsHeaderSingletons.navigationIcon, composer, 196608, 30)
                }
                return Unit
            }
            else -> {
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    j0.j0_2.c(SettingsHeaderSingletons.title, null, u0.f_2.b(composer, 2063433262, SettingsHeaderLambda(navigator, 0)), null, null, null, composer, 390)
                }
                return Unit
            }
        }
    }
}
