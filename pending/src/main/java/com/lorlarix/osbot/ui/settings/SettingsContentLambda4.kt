/*
 * A function object whose two-argument invoke picks one of several Compose content bodies by
 * marker and casts field to the type that body expects. Markers 0 to 3 forward field and
 * changedFlags to a content function. Marker 4 lays out a row for a TypeLevelOption and compares
 * option.value with changedFlags. Any other marker reads changedFlags as an item index into field.
 * If field does not match the type the marker expects, the cast throws ClassCastException.
 */
package com.lorlarix.osbot.ui.settings

import chat.ToolCallContent
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.ToolCall
import app.call.ui.t4_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import app.xiaomi.ui.TypeLevelOption
import app.chat.ui.CodeBlock
import widgets.CodeBlockModel
import widgets.LayoutHelpers

/** Composable lambda bodies of the settings UI, selected by [marker]. */
class SettingsContentLambda4(
    val changedFlags: Int,
    val marker: Int,
    val field: Any?,
) : (m0.o, Int) -> Unit {

    /**
     * Fixes marker 3, so this object always goes to the Message branch with the message as field.
     */
    constructor(message: Message, changedFlags: Int) : this(changedFlags, 3, message)

    override fun invoke(localComposer: m0.o, changed: Int) {
        when (marker) {
            0 -> {

                // Each forwarding branch passes changedFlags with bit 0 set through m0.p_2.S. For
                // example, 4 becomes 5.
                SettingsNavigationContent(field as SettingsIntentLauncher, localComposer, m0.p_2.S(changedFlags or 1))
            }
            1 -> {

                CodeBlock(field as CodeBlockModel, localComposer, m0.p_2.S(changedFlags or 1))
            }
            2 -> {

                ToolCallContent(field as ToolCall, localComposer, m0.p_2.S(changedFlags or 1))
            }
            3 -> {

                android.support.v4.media.session.a_2.e(field as Message, localComposer, m0.p_2.S(changedFlags or 1))
            }
            4 -> {

                // The mask 0xb keeps bits 0, 1 and 3. The body runs unless the masked value is
                // exactly 2 and localComposer.z() returns true. In that one case the else branch
                // calls L() instead.
                if ((changed and 0xb) != 2 || !localComposer.z()) {

                    val verticalAlignment = y0.b_2.u
                    val option = field as TypeLevelOption
                    // Inlined row layout holding the selection control, a spacer and the option's label.
                    localComposer.Q(693286680)
                    val measurePolicy = w.u0_2.a(w.i_2.a, verticalAlignment, localComposer)
                    localComposer.Q(-1323940314)
                    val compositeKeyHash = localComposer.P
                    val localMap = localComposer.n()
                    val factory = t1.i_2.b
                    val modifier = y0.l_2.a
                    val materializer = r1.x0_2.h(modifier)
                    localComposer.T()
                    if (localComposer.O) {
                        localComposer.m(factory)
                    } else {
                        localComposer.f0()
                    }
                    m0.p_2.Q(measurePolicy, localComposer, t1.i_2.e)
                    m0.p_2.Q(localMap, localComposer, t1.i_2.d)
                    val setKeyHash = t1.i_2.f
                    // The key hash is updated when localComposer.O is set or when H() differs from
                    // the hash read before the row started.
                    if (localComposer.O || localComposer.H() != compositeKeyHash) {
                        LayoutHelpers.updateCompositeKeyHash(compositeKeyHash, localComposer, compositeKeyHash, setKeyHash)
                    }
                    LayoutHelpers.startContent(0, materializer, m0.t1_2(localComposer), localComposer, 2058660585)
                    // Here changedFlags holds the selected option value rather than flags. The
                    // first argument is true only for the option whose value equals it. Its size
                    // uses R.dimen.spacing_xl.
                    t4_2.a(
                        option.value == changedFlags, null,
                        androidx.compose.foundation.layout.c_2.l(modifier, w4.q_2.i(R.dimen.spacing_xl, localComposer)),
                        false, null, null, localComposer, 48, 56,
                    )
                    sa.a_2.e(localComposer, androidx.compose.foundation.layout.c_2.o(modifier, w4.q_2.i(R.dimen.spacing_s, localComposer)))
                    t7_2.b(
                        option.label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        (localComposer.k(x7_2.a) as v7_2).k, localComposer, 0, 0, 65534,
                    )
                    // Comes after the label call, so the label is emitted inside the row before
                    // the row ends.
                    LayoutHelpers.endRowGroups(localComposer, false, true, false, false)
                } else {

                    localComposer.L()
                }
            }
            else -> {

                if ((changed and 0xb) != 2 || !localComposer.z()) {

                    val itemProvider = field as x.i_2
                    val intervals = itemProvider.b.a
                    // changedFlags is treated as a list-wide index. localIndex subtracts the
                    // interval's start a, so index 7 with a = 5 gives 2, which goes to the
                    // interval's content.
                    val index = changedFlags
                    val interval = intervals.e(index)
                    val localIndex = index - interval.a
                    (interval.c.n as u0.a_2).d(itemProvider.c, localIndex, localComposer, 0)
                } else {

                    localComposer.L()
                }
            }
        }
    }
}
