/*
 * Adapts a two-argument call into ThinkingComponents.ThinkingBlock: the first argument is cast to
 * the composer, and the eight stored values are passed in constructor order.
 */
package app.chat.ui

class ToolCallsContentLambda(
    val items: List<Any>,
    val isExpanded: Boolean,
    val onPrimaryAction: sd.a_2,
    val onSecondaryAction: sd.a_2,
    val isSelectable: Boolean,
    val isEditable: Boolean,
    val onItemSelected: sd.c_2,
    val onItemDismissed: sd.c_2,
    changed: Int
) : kotlin.jvm.internal.j(2), sd.e_2 {
    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as m0.o
        val it = p2 as Number
        // The flag word always comes from m0.p_2.S(9).
        val updatedChanged = m0.p_2.S(9)
        ThinkingComponents.ThinkingBlock(
            items,
            isExpanded,
            onPrimaryAction,
            onSecondaryAction,
            isSelectable,
            isEditable,
            onItemSelected,
            onItemDismissed,
            composer,
            updatedChanged
        )
        return ed.w_2.a
    }
}
