/*
 * Wraps one of two functions behind a two-argument invoke, with kind set by the constructor. Kind
 * 0 treats the arguments as a Composer and a changed-flags number, then either skips the group or
 * emits button content wired to the click function. Kind 1 runs the save function and checks every
 * non-null returned item before copying the list.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composer

class ValidatedListLambda private constructor(private val kind: Int, private val function: Function<*>) : (Any?, Any?) -> Any? {
    constructor(onClick: () -> Unit) : this(0, onClick)

    constructor(save: (Any?, Any?) -> Any?) : this(1, save)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = first as Composer
                // Skips only when the changed flags masked with 0xb equal 2 and the composer
                // reports skipping; otherwise the button content is emitted.
                if (((second as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    j0.v1.t(
                        function as () -> Unit,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        SettingsComposableSingletons.buttonContent,
                        composer,
                        805306368,
                        510
                    )
                }
                return Unit
            }
            else -> {
                val scope = first as v0.b_2
                // The save function must return a List, and any other result throws
                // ClassCastException.
                val list = (function as (Any?, Any?) -> Any?).invoke(scope, second) as List<*>
                // Every non-null item must be storable by the registry
                for (i in list.indices) {
                    val item = list[i]
                    if (item != null) {
                        val registry = scope.l
                        // When scope.l is null no item is checked. Otherwise the first item for
                        // which its a returns false aborts the whole save with
                        // IllegalArgumentException.
                        if (registry != null && !registry.a(item)) {
                            throw IllegalArgumentException("item can't be saved")
                        }
                    }
                }
                // An empty list yields null; otherwise a new ArrayList copy is returned.
                return if (list.isNotEmpty()) ArrayList(list) else null
            }
        }
    }
}
