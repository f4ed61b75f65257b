package app.calls

import kotlin.jvm.internal.Ref

/**
 * Shared visitor for two traversals; the flag only ever goes from true to false here, never back.
 */
internal class TraversalVisitor(
    private val flag: Ref.BooleanRef,
    private val index: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any {
        return when (index) {
            0 -> {
                val f = value as AgentSettingKeys
                // Only non-empty text clears the flag; empty text leaves it as it was.
                if (f.state.value.annotatedString.text.length > 0) {
                    flag.element = false
                }
                Unit
            }
            else -> {
                val x = value as o1.l_2
                // Stops the traversal at the first node whose x is true.
                if (x.x) {
                    flag.element = false
                    t1.p1_2.CancelTraversal
                } else {
                    t1.p1_2.ContinueTraversal
                }
            }
        }
    }
}
