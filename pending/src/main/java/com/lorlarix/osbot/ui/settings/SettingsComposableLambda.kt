/*
 * Composable content lambda that takes a composer and a change mask, with two branches sharing the
 * same content value. Branch 0 draws content through j0.v1.k. Any other branch calls j0.j0_2.c and
 * passes it, through u0.f_2.b, a new branch-0 instance built from the same content, so the outer
 * branch always nests the inner one. Both branches instead call L on the composer when the mask
 * and the composer allow skipping.
 */
package com.lorlarix.osbot.ui.settings

import kotlin.jvm.internal.Lambda

class SettingsComposableLambda(
    private val content: q8.g_2,
    private val branch: Int
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(composerArg: Any?, changed: Any?): Any {
        when (branch) {
            0 -> {
                val composer = composerArg as m0.o
                // Draw unless nothing changed and the composer may skip this group.
                if (((changed as Number).toInt() and 11) != 2 || !composer.z()) {
                    j0.v1.k(
                        content,
                        null,
                        false,
                        null,
                        null,
                        AwaitWifiReadyContinuation.b,
                        composer,
                        196608,
                        30
                    )
                } else {
                    composer.L()
                }
                return Unit
            }
            else -> {
                val composer = composerArg as m0.o
                // Draw unless nothing changed and the composer may skip this group.
                if (((changed as Number).toInt() and 11) != 2 || !composer.z()) {
                    j0.j0_2.c(
                        AwaitWifiReadyContinuation.a,
                        null,
                        u0.f_2.b(
                            composer,
                            -349985690,
                            SettingsComposableLambda(content, 0)
                        ),
                        null,
                        null,
                        null,
                        composer,
                        390
                    )
                } else {
                    composer.L()
                }
                return Unit
            }
        }
    }
}
