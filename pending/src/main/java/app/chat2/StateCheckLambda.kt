/*
 * Wraps two zero-argument actions on a ListStateHolder, chosen by variant. Variant 0 returns the
 * negation of IoUtils.checkState(owner.listState) as a Boolean. Any other variant passes
 * owner.scope and a new SwitchingSuspendLambda(owner, null, 10) to de.i0_2.v and returns Unit.
 */
package app.chat2

import app.events.SwitchingSuspendLambda
import app.network.IoUtils
import kotlin.jvm.internal.Lambda

public class StateCheckLambda : Lambda<Any?>, Function0<Any?> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    public val variant: Int
    @JvmField
    public val owner: ListStateHolder

    public constructor(owner: ListStateHolder, variant: Int) : super(0) {
        this.variant = variant
        this.owner = owner
    }

    public override fun invoke(): Any? {
        when (variant) {
            0 -> return !IoUtils.checkState(owner.listState)
            else -> {
                // A new SwitchingSuspendLambda is created on every invoke, so repeated calls never
                // share one instance.
                de.i0_2.v(owner.scope, null, null, SwitchingSuspendLambda(owner, null, 10), 3)
                return Unit
            }
        }
    }
}
