/*
 * Replays one stored d1_2.b call with the given composer, ignoring the changed argument and
 * sending changedFlags or 1, passed through m0.p_2.S, in its place.
 */
package app.ui.compose2

class InputFieldComposable(
    val text: String,
    val modifier: y0.o,
    val textStyle: b2.a0_2,
    val onValueChange: (String) -> Unit,
    val imeAction: Int,
    val singleLine: Boolean,
    val maxLines: Int,
    val minLines: Int,
    val changedFlags: Int,
) : (m0.o, Int) -> Unit {
    override operator fun invoke(composer: m0.o, changed: Int) {
        val changedFlags2 = m0.p_2.S(changedFlags or 1)
        d1_2.b(text, modifier, textStyle, onValueChange, imeAction, singleLine, maxLines, minLines, composer, changedFlags2)
    }
}
