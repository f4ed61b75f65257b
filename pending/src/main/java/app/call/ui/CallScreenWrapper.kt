/*
 * Stores the arguments of one of two forwarding calls and replays them when invoked: kind 0 calls
 * j0_2.a and kind 1 calls v1.c. Both constructors put their differently typed third to sixth
 * arguments into shared Any fields, and invoke casts them back according to kind. The flags sent
 * on are built from the stored changed with bit 1 set, while defaults passes through unchanged.
 */
package app.call.ui

import app.call.ui.a1_2
import app.call.ui.j0_2
import app.call.ui.u7_2
import app.call.ui.v1
import app.call.ui.z0_2

/**
 * 按 [kind] 分派的重组 lambda：0 转发给 [j0_2.a]，1 转发给 [v1.c]。
 */
class CallScreenWrapper : Function2<m0.o, Int, Unit> {
    /**
     * Fixed by the constructor; any value other than 0 takes the v1.c branch, whose casts only the
     * second constructor's argument types satisfy.
     */
    @JvmField
    val kind: Int

    @JvmField
    val content: u0.a_2

    @JvmField
    val modifier: y0.o

    /**
     * third to sixth are typed Any so both argument lists can share the same storage; their real
     * types are restored by the casts in invoke.
     */
    @JvmField
    val third: Any

    @JvmField
    val fourth: Any

    @JvmField
    val fifth: Any

    @JvmField
    val sixth: Any

    @JvmField
    val changed: Int

    @JvmField
    val defaults: Int

    constructor(
        content: u0.a_2,
        modifier: y0.o,
        third: u0.a_2,
        fourth: Function3<*, *, *, *>,
        fifth: w.c1_2,
        sixth: u7_2,
        changed: Int,
        defaults: Int,
    ) {
        kind = 0
        this.content = content
        this.modifier = modifier
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.changed = changed
        this.defaults = defaults
    }

    constructor(
        modifier: y0.o,
        third: e1.j0_2,
        fourth: z0_2,
        fifth: a1_2,
        sixth: t.o,
        content: u0.a_2,
        changed: Int,
        defaults: Int,
    ) {
        kind = 1
        this.modifier = modifier
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.content = content
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(composer: m0.o, changed: Int) {
        when (kind) {
            0 -> {
                val third = this.third as u0.a_2
                val fourth = this.fourth as Function3<*, *, *, *>
                val fifth = this.fifth as w.c1_2
                val sixth = this.sixth as u7_2
                // Example: a stored changed of 4 becomes 4 or 1 = 5 before S; invoke's own changed
                // parameter is shadowed by this.changed.
                val changedFlags = m0.p_2.S(this.changed or 1)
                val defaultsMask = defaults
                j0_2.a(content, modifier, third, fourth, fifth, sixth, composer, changedFlags, defaultsMask)
            }
            else -> {
                val third = this.third as e1.j0_2
                val fourth = this.fourth as z0_2
                val fifth = this.fifth as a1_2
                val sixth = this.sixth as t.o
                // Same derivation as kind 0, e.g. a stored 6 becomes 7 before S.
                val changedFlags = m0.p_2.S(this.changed or 1)
                val defaultsMask = defaults
                v1.c(modifier, third, fourth, fifth, sixth, content, composer, changedFlags, defaultsMask)
            }
        }
    }
}
