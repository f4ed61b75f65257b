/*
 * Captures every argument of f_2.a except the composer and replays the call on invoke. It passes
 * S(7) as the changed value, whatever invoke receives.
 */
package app.call.ui

import app.call.ui.f_2

/**
 * 保存 [f_2.a] 的全部参数，并在重组时原样转发。
 */
class CallStyledContent(
    @JvmField val modifier: u0.a_2,
    @JvmField val contentModifier: y0.o,
    @JvmField val header: Function2<*, *, *>,
    @JvmField val footer: Function2<*, *, *>,
    @JvmField val textStyle: e1.j0_2,
    @JvmField val containerColor: Long,
    @JvmField val borderWidth: Float,
    @JvmField val contentColor: Long,
    @JvmField val titleColor: Long,
    @JvmField val subtitleColor: Long,
    @JvmField val dividerColor: Long,
    flags: Int,
) : Function2<m0.o, Int, Unit> {
    /**
     * The argument order here matches the constructor order, so renaming or reordering a property
     * must be repeated in this call.
     */
    override fun invoke(composer: m0.o, changed: Int) {
        val changedFlags = m0.p_2.S(7)
        f_2.a(
            modifier, contentModifier, header, footer, textStyle, containerColor, borderWidth, contentColor,
            titleColor, subtitleColor, dividerColor, composer, changedFlags
        )
    }
}
