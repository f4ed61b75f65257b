/*
 * Stores a modifier, width, content function and flag word, and forwards all four plus the
 * received composer.
 */
package app.chat.ui

import kotlin.jvm.internal.Lambda

/** Calls [ChatControls.valueControl] again with the captured arguments. */
class ContentLambda(
    val modifier: ControlState,
    val width: Float,
    val content: Function1<Any?, Any?>,
    val flags: Int,
) : Lambda<Unit>(2), Function2<m0.o, Int, Unit> {
    override fun invoke(composer: m0.o, changed: Int) {
        // changed is ignored, and flags with its lowest bit set (4 becomes 5) goes through
        // m0.p_2.S.
        val updatedFlags = m0.p_2.S(flags or 1)
        ChatControls.valueControl(modifier, width, content, composer, updatedFlags)
    }
}
