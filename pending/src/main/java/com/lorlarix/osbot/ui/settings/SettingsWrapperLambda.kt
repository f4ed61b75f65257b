/*
 * Re-invokes one of four composables with the arguments captured at construction, passing the
 * captured changed value with its lowest bit set through m0.p_2.S; the incoming changedArg is
 * never read. The private constructor holds the fields in the order kind, first, checked, second,
 * third, changed. Of the public constructors, one accepts any kind with an ed.c_2 second argument,
 * the title one fixes kind 0 and the state one fixes kind 1.
 */
package com.lorlarix.osbot.ui.settings

/**
 * Restart lambda that re-invokes a composable with its captured arguments; [kind] selects the target.
 */
class SettingsWrapperLambda private constructor(
    val kind: Int,
    val first: Any?,
    val checked: Boolean,
    val second: Any?,
    val third: Any?,
    val changed: Int,
) : kotlin.jvm.internal.j(2), sd.e_2 {

    constructor(first: Any?, checked: Boolean, second: ed.c_2, third: Any?, changed: Int, kind: Int) :
        this(kind, first, checked, second, third, changed)

    constructor(title: String, subtitle: String, checked: Boolean, onCheckedChange: a9.k_2, changed: Int) :
        this(0, title, checked, subtitle, onCheckedChange, changed)

    constructor(checked: Boolean, state: a2.a_2, modifier: y0.o, colors: j0.e1_2, changed: Int) :
        this(1, state, checked, modifier, colors, changed)

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as m0.o
                val title = first as String
                val subtitle = second as String
                val onCheckedChange = third as a9.k_2
                // Example: captured changed 6 becomes 6 or 1 = 7; a value that already has the low
                // bit, such as 7, stays 7.
                val updatedChanged = m0.p_2.S(changed or 1)
                ToggleSettingItem(title, subtitle, checked, onCheckedChange, composer, updatedChanged)
                return ed.w_2.a
            }
            1 -> {
                val composer = composerArg as m0.o
                val state = first as a2.a_2
                val modifier = second as y0.o
                val colors = third as j0.e1_2
                val updatedChanged = m0.p_2.S(changed or 1)
                j0.j1_2.b(checked, state, modifier, colors, composer, updatedChanged)
                return ed.w_2.a
            }
            2 -> {
                val composer = composerArg as m0.o
                val text = first as String
                val onClick = second as sd.a_2
                val modifier = third as y0.o
                val updatedChanged = m0.p_2.S(changed or 1)
                vf.g_2.g(text, checked, onClick, modifier, composer, updatedChanged)
                return ed.w_2.a
            }
            else -> {
                val composer = composerArg as m0.o
                val items = first as List<*>
                val firstCallback = second as sd.c_2
                val secondCallback = third as sd.c_2
                val updatedChanged = m0.p_2.S(changed or 1)
                m8.i2_2.h(items, checked, firstCallback, secondCallback, composer, updatedChanged)
                return ed.w_2.a
            }
        }
    }
}
