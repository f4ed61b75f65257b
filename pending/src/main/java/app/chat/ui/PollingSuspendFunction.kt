/*
 * When invoked, reads a value through owner.d.d() and passes it, together with owner, to t.r1_2.f.
 */
package app.chat.ui

import kotlinx.coroutines.CoroutineScope

internal class PollingSuspendFunction(
    private val owner: t.r1_2,
    private val kind: Int
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val target = owner.d.d()
        t.r1_2.f(owner, target)
    }
}
