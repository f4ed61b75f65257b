package app.xiaomi.ui

import kotlin.jvm.internal.Lambda
import widgets.ProgressText

class TextLambda(
    val text: String,
    val style: Int,
    val color: Int,
    val changedBits: Int,
) : Lambda<Unit>(2), (m0.o, Int) -> Unit {
    override fun invoke(p1: m0.o, p2: Int) {
        // The lowest bit of changedBits is forced on; the p2 argument is not used.
        ProgressText(text, style, color, p1, m0.p_2.S(changedBits or 1))
    }
}
