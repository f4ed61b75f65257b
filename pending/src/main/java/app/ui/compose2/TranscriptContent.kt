/*
 * Combines two unrelated three-argument functions and chooses between them by kind. Kind 0 handles
 * a requested selection in a text field: it maps and checks the offsets, then either sends a value
 * with the new selection to the text state's t callback or resets the selection manager, and
 * returns whether the selection changed. Any other kind renders a transcript screen from padding,
 * a composer and changed flags, drawing either a status column or a list of messages.
 */
package app.ui.compose2

import app.call.ui.t7_2

/**
 * Fields mean different things per kind: kind 0 keeps the offset mapping, text value, selection
 * manager and text state in payload, value, state and callback, while kind 1 keeps the messages,
 * list state, latest state and view model there, and enabled means waiting. invoke's parameters
 * are likewise start, end and flag for kind 0, but padding, composer and changed otherwise.
 */
class TranscriptContent(
    val kind: Int,
    val payload: Any?,
    val enabled: Boolean,
    val value: Any?,
    val state: Any?,
    val callback: Any?,
) : (Any?, Any?, Any?) -> Any {

    constructor(
        offsetMapping: h2.p_2,
        enabled: Boolean,
        textValue: h2.v_2,
        selectionManager: e0.o1_2,
        textState: g2_2,
    ) : this(0, offsetMapping, enabled, textValue, selectionManager, textState)

    constructor(
        messages: List<*>,
        listState: x.u_2,
        latestState: m0.v0_2,
        enabled: Boolean,
        viewModel: z6.z_2,
    ) : this(1, messages, enabled, listState, latestState, viewModel)

    override operator fun invoke(start: Any?, end: Any?, isNonCursorSelection: Any?): Any {
        when (kind) {
            0 -> {
                var start2 = (start as Number).toInt()
                var end2 = (end as Number).toInt()
                val isNonCursorSelection2 = isNonCursorSelection as Boolean
                val value2 = value as h2.v_2
                val offsetMapping = payload as h2.p_2
                val state2 = state as e0.o1_2
                if (!isNonCursorSelection2) {
                    start2 = offsetMapping.c(start2)
                }
                if (!isNonCursorSelection2) {
                    end2 = offsetMapping.c(end2)
                }
                // The result is false when disabled, when the offsets equal the current selection,
                // or when they lie outside the text.
                var selectionChanged = false
                if (enabled) {
                    val currentSelection = value2.b
                    val text = value2.a
                    // The current selection is packed with start in the high 32 bits and end in
                    // the low 32; a current selection of 4..4 against new offsets 4 and 4 changes
                    // nothing.
                    if (start2 != (currentSelection shr 32).toInt() || end2 != (currentSelection and 0xffffffffL).toInt()) {
                        // Bounds use the smaller and the larger offset, so reversed ranges pass:
                        // with text length 10, (7, 3) is accepted while (-1, 4) and (3, 11) are
                        // not.
                        if ((if (start2 > end2) end2 else start2) >= 0
                            && (if (start2 < end2) end2 else start2) <= text.k.length
                        ) {
                            // Only a distinct range from the mapped path calls f(true); a
                            // collapsed cursor or a non-cursor selection calls n(false) and
                            // l(None) before the new value is sent.
                            if (!isNonCursorSelection2 && start2 != end2) {
                                state2.f(true)
                            } else {
                                state2.n(false)
                                state2.l(v0_2.None)
                            }
                            (callback as g2_2).t.invoke(h2.v_2(text, bc.e_2.b(start2, end2), null))
                            selectionChanged = true
                        } else {
                            state2.n(false)
                            state2.l(v0_2.None)
                        }
                    }
                }
                return selectionChanged
            }
            else -> {
                val paddingValues = start as w.p0_2
                val composer = end as m0.o
                val changed = (isNonCursorSelection as Number).toInt()
                val latestState = state as m0.j2_2
                val messages = payload as List<*>
                // If changed has no bit of 0xe set, dirty gets 4 when composer.f(paddingValues) is
                // true and 2 otherwise; if any of those bits is set, changed is kept.
                val dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(paddingValues)) 4 else 2) else changed
                // composer.L() replaces the body only when dirty masked by 0x5b equals 18 and
                // composer.z() is true: changed 16 with f false gives dirty 18, which can skip,
                // while changed 0 gives 2, which never does.
                if ((dirty and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    val empty = messages.isEmpty()
                    val waiting = enabled
                    // The status column needs both an empty list and a latest value that is null
                    // or has a null j; an empty list with a non-null j still takes the list path.
                    if (empty) {
                        val current = latestState.getValue() as f7.i_2?
                        if (current?.j == null) {
                            // Empty state: centered column with a status text
                            composer.Q(753425895)
                            val boxModifier = androidx.compose.foundation.layout.b_2.h(
                                androidx.compose.foundation.layout.c_2.c,
                                paddingValues
                            )
                            val boxAlignment = y0.b_2.o
                            composer.Q(733328855)
                            val boxPolicy = w.n_2.c(boxAlignment, false, composer)
                            composer.Q(-1323940314)
                            val boxKeyHash = composer.P
                            val boxLocals = composer.n()
                            val nodeFactory = t1.i_2.b
                            val boxContent = r1.x0_2.h(boxModifier)
                            composer.T()
                            if (composer.O) {
                                composer.m(nodeFactory)
                            } else {
                                composer.f0()
                            }
                            val setMeasurePolicy = t1.i_2.e
                            m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
                            val setLocals = t1.i_2.d
                            m0.p_2.Q(boxLocals, composer, setLocals)
                            val setKeyHash = t1.i_2.f
                            if (composer.O || composer.H() != boxKeyHash) {
                                m8.z_2.w(boxKeyHash, composer, boxKeyHash, setKeyHash)
                            }
                            m8.z_2.B(composer, boxContent, composer, 0, 2058660585)
                            val columnAlignment = y0.b_2.x
                            composer.Q(-483455358)
                            val columnPolicy = w.r_2.a(w.i_2.c, columnAlignment, composer)
                            composer.Q(-1323940314)
                            val columnKeyHash = composer.P
                            val columnLocals = composer.n()
                            val baseModifier = y0.l_2.a
                            val columnContent = r1.x0_2.h(baseModifier)
                            composer.T()
                            if (composer.O) {
                                composer.m(nodeFactory)
                            } else {
                                composer.f0()
                            }
                            m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                            m0.p_2.Q(columnLocals, composer, setLocals)
                            if (composer.O || composer.H() != columnKeyHash) {
                                m8.z_2.w(columnKeyHash, composer, columnKeyHash, setKeyHash)
                            }
                            m8.z_2.B(composer, columnContent, composer, 0, 2058660585)
                            // waiting, taken from enabled, picks one of the two titles and also
                            // decides whether the spacer and the smaller hint line below are
                            // drawn.
                            val title = if (waiting) "\u7b49\u5f85\u5bf9\u8bdd\u5f00\u59cb..."
                            else "\u6682\u65e0\u5bf9\u8bdd\u8bb0\u5f55"
                            composer.Q(-2042549896)
                            val colorsLocal = x8.c_2.c
                            val colors = composer.k(colorsLocal) as x8.a_2
                            composer.r(false)
                            t7_2.b(
                                title, null, colors.d, ua.e_2.D(16), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                                null, composer, 3072, 0, 131058
                            )
                            composer.Q(-13774571)
                            if (waiting) {
                                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(baseModifier, 8f))
                                composer.Q(-2042549896)
                                val hintColors = composer.k(colorsLocal) as x8.a_2
                                composer.r(false)
                                t7_2.b(
                                    "\u901a\u8bdd\u58f0\u97f3\u5c06\u88ab\u5b9e\u65f6\u8f6c\u5f55\u663e\u793a",
                                    null, e1.t_2.b(0.6f, hintColors.d), ua.e_2.D(14), null, null, 0L, null, 0L, 0,
                                    false, 0, 0, null, null, composer, 3078, 0, 131058
                                )
                            }
                            // The two identical C calls and the last two r(false) calls match the
                            // two nested layouts set up above, the column and then the box; adding
                            // or removing a layout level there needs a matching change here.
                            m8.z_2.C(composer, false, false, true, false)
                            m8.z_2.C(composer, false, false, true, false)
                            composer.r(false)
                            composer.r(false)
                            return Unit
                        }
                    }
                    // Message list
                    composer.Q(753426809)
                    val paddedModifier = androidx.compose.foundation.layout.b_2.h(
                        androidx.compose.foundation.layout.c_2.c,
                        paddingValues
                    )
                    val horizontalPadding = 16f
                    val listModifier = androidx.compose.foundation.layout.b_2.k(paddedModifier, horizontalPadding, 0.0f, 2)
                    val arrangement = w.f_2(12f)
                    val contentPadding = androidx.compose.foundation.layout.b_2.b(8f, horizontalPadding, 5)
                    val listState = value as x.u_2
                    val itemsContent = e0.d_2(waiting, messages, latestState, callback as z6.z_2, 2)
                    bg.e_2.H(listModifier, listState, contentPadding, arrangement, null, null, false, itemsContent, composer, 24960, 232)
                    composer.r(false)
                }
                return Unit
            }
        }
    }
}
