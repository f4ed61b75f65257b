/*
 * Holds every argument of one c0.d1_2.a call so that the call can be replayed later, with a fresh
 * composer, as a (composer, flags) function.
 */
package app.ui.compose2

class TextRestart(
    text: b2.f_2,
    modifier: y0.o,
    style: b2.a0_2,
    onLayout: (Any?) -> Any?,
    overflow: Int,
    softWrap: Boolean,
    maxLines: Int,
    minLines: Int,
    inlineContent: Map<Any?, Any?>,
    changed: Int,
) : (m0.o, Int) -> Unit {
    val text: b2.f_2 = text
    val modifier: y0.o = modifier
    val style: b2.a0_2 = style
    val onLayout: (Any?) -> Any? = onLayout
    val overflow: Int = overflow
    val softWrap: Boolean = softWrap
    val maxLines: Int = maxLines
    val minLines: Int = minLines
    val inlineContent: Map<Any?, Any?> = inlineContent
    val changed: Int = changed

    /**
     * The flags argument is ignored; changed or 1 sets the lowest bit before m0.p_2.S adjusts it,
     * so changed 4 becomes S(5).
     */
    override fun invoke(composer: m0.o, flags: Int) {
        // Calls the composable again with the flags of its first call.
        c0.d1_2.a(
            text,
            modifier,
            style,
            onLayout,
            overflow,
            softWrap,
            maxLines,
            minLines,
            inlineContent,
            composer,
            m0.p_2.S(changed or 1),
        )
    }
}
