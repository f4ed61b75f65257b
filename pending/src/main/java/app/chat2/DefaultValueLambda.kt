/*
 * Provides two shared zero-argument functions that differ by variant. unitValue returns Unit.
 * composerDefault calls m0.p_2.I(null, m0.q0_2.o) on every invoke and returns its result.
 */
package app.chat2

import kotlin.jvm.internal.Lambda

class DefaultValueLambda : Lambda<Any?>, Function0<Any?> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    val variant: Int

    constructor(arity: Int, variant: Int) : super(arity) {
        this.variant = variant
    }

    override fun invoke(): Any? {
        when (variant) {
            0 -> return Unit
            else -> return m0.p_2.I(null, m0.q0_2.o)
        }
    }

    companion object {
        @JvmField
        val unitValue = DefaultValueLambda(0, 0)
        @JvmField
        val composerDefault = DefaultValueLambda(0, 1)
    }
}
