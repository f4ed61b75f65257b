/*
 * Wraps one composable call behind a (composer, changed) function, choosing the callee by kind.
 * invoke casts p1 to m0.o and dispatches on kind. Most kinds pass first and second as the two
 * leading arguments and m0.p_2.S(changedFlags or 1) as the last one. AnnotatedTextRenderer stores
 * a kind-0 instance so that it can be called again with its text and spans.
 */
package app.ui.compose2

import agent.AgentConfig
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.ToolStatus
import com.lorlarix.osbot.ui.settings.ToolUiItem
import app.call.ui.e6_2
import app.call.ui.t7_2

/**
 * Shared `(composer, changed)` lambda that re-invokes one composable with the
 * captured [first] and [second] arguments; [kind] picks the composable.
 */
@Suppress("UNCHECKED_CAST")
class ComposableLambda2(val first: Any?, val second: Any?, val changedFlags: Int, val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * Builds kind 16: onChange goes into second and index into the changedFlags slot. The changed
     * parameter is not stored.
     */
    constructor(content: ImageContent, index: Int, onChange: (Any?) -> Unit, changed: Int) : this(content, onChange, index, 16)

    /**
     * Builds kind 5 from a state and a modifier and keeps the given flags.
     */
    constructor(state: e6_2, modifier: y0.o, changedFlags: Int) : this(state, modifier, changedFlags, 5)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as m0.o
        (p2 as Number).toInt()
        when (kind) {
            // Each branch casts first and second to the types that its callee expects. An instance
            // built with a kind that does not match those types throws ClassCastException when
            // invoked.
            0 -> AnnotatedTextRenderer.renderAnnotatedText(first as b2.f_2, second as List<b2.e_2>, composer, m0.p_2.S(changedFlags or 1))
            1 -> com.lorlarix.osbot.ui.settings.SettingsSection(first as q6.h_2, second as ie.e_2, composer, m0.p_2.S(changedFlags or 1))
            2 -> com.lorlarix.osbot.ui.settings.SettingsActionRow(first as String, second as () -> Unit, composer, m0.p_2.S(changedFlags or 1))
            3 -> com.lorlarix.osbot.ui.settings.ToolSettingsRow(first as ToolUiItem, second as (Any?) -> Unit, composer, m0.p_2.S(changedFlags or 1))
            4 -> w4.q_2.e(first as v0.c_2, second as u0.a_2, composer, m0.p_2.S(changedFlags or 1))
            5 -> j0.v1.h(first as e6_2, second as y0.o, composer, m0.p_2.S(changedFlags or 1))
            6 -> t7_2.a(first as b2.a0_2, second as u0.a_2, composer, m0.p_2.S(changedFlags or 1))
            7 -> agent.ui.AgentConfigCard(first as AgentConfig, second as b1.b_2, composer, m0.p_2.S(changedFlags or 1))
            8 -> com.facebook.imagepipeline.nativecode.b_2.e(first as y0.o, second as l8.i_2, composer, m0.p_2.S(changedFlags or 1))
            9 -> {
                val values = first as Array<m0.j1_2>
                // copyOf hands the callee a new array, so the captured array is not passed on
                // itself.
                m0.p_2.b(values.copyOf(), second as (m0.o, Int) -> Unit, composer, m0.p_2.S(changedFlags or 1))
            }
            10 -> m0.p_2.a(first as m0.j1_2, second as (m0.o, Int) -> Unit, composer, m0.p_2.S(changedFlags or 1))
            11 -> ua.e_2.l(first as z8.u_2, second as String, composer, m0.p_2.S(changedFlags or 1))
            12 -> app.tools.ui.ToolCard(first as app.tools.ui.ToolCardState, second as (Any?) -> Unit, composer, m0.p_2.S(changedFlags or 1))
            13 -> app.tools.ui.ToolDetails(first as app.tools.ui.ToolDetailsState, second as (Any?) -> Unit, composer, m0.p_2.S(changedFlags or 1))
            14 -> app.tools.ui.ToolStatusRow(first as ToolStatus, second as () -> Unit, composer, m0.p_2.S(changedFlags or 1))
            15 -> a.a_2.b(first as String, second as String, composer, m0.p_2.S(changedFlags or 1))
            // Kind 16 puts changedFlags, which holds the index from the secondary constructor,
            // between first and second, and its last argument is the fixed S(433) instead of a
            // value derived from changedFlags.
            16 -> android.support.v4.media.session.a_2.b(first as ImageContent, changedFlags, second as (Any?) -> Unit, composer, m0.p_2.S(433))
            17 -> ud.a_2.g(first as y0.o, second as u0.a_2, composer, m0.p_2.S(changedFlags or 1))
            18 -> v4.e0_2.a(first as y0.o, second as (Any?) -> Unit, composer, m0.p_2.S(changedFlags or 1))
            // Kind 19 ORs 1 after applying S, while the other kinds OR before S.
            19 -> (first as u0.a_2).f(second, composer, m0.p_2.S(changedFlags) or 1)
            else -> vf.g_2.h(first as String, second as (Any?) -> Unit, composer, m0.p_2.S(changedFlags or 1))
        }
        // invoke returns Unit whatever the kind.
        return Unit
    }
}
