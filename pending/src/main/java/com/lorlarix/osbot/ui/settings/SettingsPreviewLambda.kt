/*
 * Holds one label and a kind; invoke passes the label, and changedBits with bit 1 set through
 * m0.p_2.S, to the function chosen by kind, and every kind outside 0 to 5, negatives included,
 * goes to s8.j.h.
 */
package com.lorlarix.osbot.ui.settings

class SettingsPreviewLambda constructor(
    val label: String,
    val changedBits: Int,
    val kind: Int
) : (m0.o, Int) -> Unit {
    override fun invoke(composer: m0.o, changed: Int) {
        when (kind) {
            0 -> SectionTitle(label, composer, m0.p_2.S(changedBits or 1))
            1 -> SectionSubtitle(label, composer, m0.p_2.S(changedBits or 1))
            2 -> VoiceGroupLabel(label, composer, m0.p_2.S(changedBits or 1))
            3 -> a.a_2.f(label, composer, m0.p_2.S(changedBits or 1))
            4 -> s8.j.e(label, composer, m0.p_2.S(changedBits or 1))
            5 -> s8.j.f(label, composer, m0.p_2.S(changedBits or 1))
            else -> s8.j.h(label, composer, m0.p_2.S(changedBits or 1))
        }
    }
}
