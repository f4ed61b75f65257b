/*
 * Stores four untyped slots, a change-flag value and a kind, and on invoke casts the slots back
 * and forwards them to one composable chosen by kind. Kinds 0 to 5 each call a fixed function with
 * changedBits OR 1 passed through m0.p_2.S. Any other kind treats first as a u0.a_2 and calls its
 * c with the remaining three slots. The first two constructors take kind from the caller, who must
 * place each argument in the slot its branch reads. The last two fix kind at 5 and 2 and already
 * match their branches.
 */
package com.lorlarix.osbot.ui.settings

import com.lorlarix.osbot.agent.model.ToolCall

class SettingsDispatchLambda : (m0.o, Int) -> Unit {
    val kind: Int
    val changedBits: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, changed: Int, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        changedBits = changed
    }

    /**
     * When the second argument is a () -> Unit, Kotlin picks this more specific overload, which
     * stores it in fourth rather than second.
     */
    constructor(first: Any?, onClick: () -> Unit, second: Any?, third: Any?, changed: Int, kind: Int) {
        this.kind = kind
        this.first = first
        fourth = onClick
        this.second = second
        this.third = third
        changedBits = changed
    }

    constructor(text: String, onClick: () -> Unit, modifier: y0.o, content: u0.a_2, changed: Int) {
        kind = 5
        first = text
        second = onClick
        third = modifier
        fourth = content
        changedBits = changed
    }

    constructor(onClick: () -> Unit, modifier: y0.o, properties: r2.l_2, content: u0.a_2, changed: Int) {
        kind = 2
        fourth = onClick
        first = modifier
        second = properties
        third = content
        changedBits = changed
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: m0.o, changed: Int) {
        when (kind) {
            0 -> {
                ComposableCardRow(
                    first as v6.c_2,
                    second as b1.b_2,
                    third as a9.k_2,
                    fourth as () -> Unit,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            1 -> {
                SelectionList(
                    first as String,
                    second as List<*>,
                    third as be.v_2,
                    fourth as a9.k_2,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            2 -> {
                j0.a0_2.b(
                    fourth as () -> Unit,
                    first as y0.o,
                    second as r2.l_2,
                    third as u0.a_2,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            // Kinds 0, 2, 3 and 4 read the click callback from fourth and kind 5 reads it from
            // second, while kind 1 uses fourth for an a9.k_2 instead.
            3 -> {
                j0.v1.n(
                    first as j0.d3_2,
                    fourth as () -> Unit,
                    second as w.c1_2,
                    third as u0.a_2,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            4 -> {
                m8.k2_2.b(
                    first as ToolCall,
                    fourth as () -> Unit,
                    second as (Boolean) -> Unit,
                    third as y0.o,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            5 -> {
                lf.l_2.a(
                    first as String,
                    second as () -> Unit,
                    third as y0.o,
                    fourth as u0.a_2,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            else -> {
                val content = first as u0.a_2
                // Here 1 is OR-ed into the result of m0.p_2.S, rather than into changedBits before
                // the call as the other branches do.
                val bits = m0.p_2.S(changedBits) or 1
                content.c(second, third, fourth, composer, bits)
            }
        }
    }
}
