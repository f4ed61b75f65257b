/*
 * Implements one-argument callbacks for many unrelated composables as a single Function1, with an
 * integer mode fixed at construction that picks the branch invoke runs. Each branch casts the
 * three captured arguments and the call argument to the types it needs, so a mode built with the
 * wrong argument kinds fails with ClassCastException only when invoked. The branches cover
 * drag-and-drop acceptance and hit testing, text-field key commands and drawing, focus search,
 * lazy list content, playback teardown, camera or gallery image results, layer and animation
 * updates, scroll consumption, key registration and selection-set toggling. Several constructors
 * only reorder their parameters into the private one, so where a value lands decides which branch
 * can read it. Branches return Unit, Boolean, a traversal action or a built object, depending on
 * what their caller expects.
 */
@file:Suppress("UNCHECKED_CAST")

package app.ui.compose

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioTrack
import android.net.Uri
import android.util.Base64
import android.view.DragEvent
import b2.z_2
import app.ui.compose2.z0_2
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.ui.settings.RNAppManagementViewModel
import com.lorlarix.osbot.ui.settings.SettingsItemRenderer
import image.ImageContentLoader
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import miuix.appcompat.app.ProgressDialog

/**
 * One-argument callback shared by several composables; [mode] selects which behaviour runs.
 */
class ComposeCallbackLambda private constructor(
    private val mode: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Always builds mode 7. ignoredMode is dropped, and the flag is stored as thirdArg so the
     * focus branch can set it when a move is cancelled.
     */
    constructor(focusTarget: c1.u_2, focusOwner: c1.i_2, ignoredMode: Int, redirected: Ref.BooleanRef) :
        this(7, focusTarget, focusOwner, redirected)

    /**
     * Parameters arrive as thirdArg, firstArg, secondArg, mode and are reordered here, so callers
     * must pass the third captured value first and the mode last.
     */
    constructor(thirdArg: Any?, firstArg: Any?, secondArg: Any?, mode: Int) :
        this(mode, firstArg, secondArg, thirdArg)

    /**
     * Same order as the private constructor, except the third captured value must be a
     * Ref.BooleanRef. The TAB and animation branches write that flag back to the caller.
     */
    constructor(firstArg: Any?, secondArg: Any?, flag: Ref.BooleanRef, mode: Int) :
        this(mode, firstArg, secondArg, flag)

    /**
     * Always builds mode 26. The fourth parameter is not stored, and previousValue becomes
     * thirdArg so each animation frame can compute its delta against it.
     */
    constructor(previousValue: Ref.FloatRef, scrollScope: u.n1_2, velocity: Ref.FloatRef, ignored: u.n_2) :
        this(26, scrollScope, velocity, previousValue)

    /**
     * Always builds mode 1, storing the drag event first, the root node second and the result
     * holder third.
     */
    constructor(match: Ref.ObjectRef<*>, rootNode: a1.f_2, event: a1.b_2) :
        this(1, event, rootNode, match)

    /**
     * The return type depends on the branch: mode 0 returns true, mode 1 a traversal action, mode
     * 7 a Boolean, and most others Unit.
     */
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            // Visits one candidate node for a drag session. The node's E0 is asked with the event
            // from firstArg, and every accepting node is added to the b collection of the root's
            // drag-and-drop manager.
            0 -> {
                val node = p1 as a1.f_2
                val anyAccepted = thirdArg as Ref.BooleanRef
                val acceptedBefore = anyAccepted.element
                val accepted = node.E0(firstArg as a1.b_2)
                val rootNode = secondArg as a1.f_2
                if (accepted) {
                    ((t1.f_2.A(rootNode) as u1.u_2).getDragAndDropManager() as u1.l1_2).b.add(node)
                }
                // The flag is OR-accumulated, so once any node accepts it stays true: results
                // false, true, false leave it true.
                anyAccepted.element = acceptedBefore or accepted
                // Returns true for every node, whether or not it accepted the event.
                true
            }
            // Hit-tests nodes for a drop. Only nodes already collected in the manager's b
            // collection by mode 0 are considered.
            1 -> {
                val target = p1 as t1.q1_2
                if (target is a1.f_2) {
                    val manager = (t1.f_2.A(secondArg as a1.f_2) as u1.u_2).getDragAndDropManager() as u1.l1_2
                    if (manager.b.contains(target)) {
                        // The raw Android DragEvent is read from the event's k field to get the
                        // pointer's x and y.
                        val dropEvent = (firstArg as a1.b_2).k as DragEvent
                        if (android.support.v4.media.session.a_2.h(
                                target,
                                u9.a_2.d(dropEvent.x, dropEvent.y)
                            )
                        ) {
                            (thirdArg as Ref.ObjectRef<Any?>).element = target
                            // Traversal stops at the first node whose hit test passes, so the
                            // ObjectRef holds that node and no later one.
                            return t1.p1_2.CancelTraversal
                        }
                    }
                }
                // Every node that fails a check lets the traversal go on.
                t1.p1_2.ContinueTraversal
            }
            // Registers the callback with the dispatcher for the lifecycle owner, then returns a
            // c.c_2 object built from the same callback.
            2 -> {
                val dispatcher = thirdArg as androidx.activity.h0
                val lifecycleOwner = firstArg as androidx.lifecycle.w_2
                val callback = secondArg as c.h_2
                dispatcher.a(lifecycleOwner, callback)
                c.c_2(1, callback)
            }
            // Handles a new field value. The whole value goes into the firstArg state, and only
            // its text is compared and stored in the secondArg state.
            3 -> {
                val next = p1 as h2.v_2
                (firstArg as m0.v0_2).setValue(next)
                val current = secondArg as m0.v0_2
                // The comparison must run before setValue below. Run afterwards, it would always
                // find the strings equal and the listener would never fire.
                val unchanged = current.getValue() as String? == next.a.k
                val text = next.a
                current.setValue(text.k)
                // A change that only moves the selection, such as "ab" to "ab", does not call the
                // thirdArg listener. The listener runs only when the text itself differs.
                if (!unchanged) {
                    (thirdArg as (Any?) -> Any?).invoke(text.k)
                }
                Unit
            }
            // Draws a text field: first the selection highlight, then the text itself, clipped
            // when needed.
            4 -> {
                val drawScope = p1 as g1.d_2
                val fieldState = thirdArg as c0.g2_2
                val layoutProxy = fieldState.d()
                // Nothing is drawn until the field state has a layout.
                if (layoutProxy != null) {
                    val value = firstArg as h2.v_2
                    val offsetMapping = secondArg as h2.p_2
                    val canvas = drawScope.c0().n()
                    val layoutResult = layoutProxy.a
                    val multiParagraph = layoutResult.b
                    val selectionPaint = fieldState.v
                    val selection = value.b
                    if (!z_2.b(selection)) {
                        // Both selection ends are mapped through offsetMapping, so the highlight
                        // uses positions in the displayed text, not in the stored value.
                        val start = offsetMapping.d(z_2.e(selection))
                        val end = offsetMapping.d(z_2.d(selection))
                        // A range whose mapped ends coincide has nothing to paint and is skipped.
                        if (start != end) {
                            canvas.e(layoutResult.o(start, end), selectionPaint)
                        }
                    }
                    val hasOverflow = layoutResult.d()
                    val layoutInput = layoutResult.a_4
                    // Clip to the layout bounds when the text overflows and is not drawn visibly overflowing
                    val needsClip = hasOverflow && layoutInput.f != 3
                    if (needsClip) {
                        // The size is packed into one Long with width in the high 32 bits and
                        // height in the low 32 bits. For example, (200 shl 32) or 48 yields a 200
                        // by 48 clip.
                        val size = layoutResult.c
                        val clipRect = ua.e_2.g(
                            d1.c_2.b,
                            v4.e0_2.h((size shr 32).toInt(), (size and 0xFFFFFFFFL).toInt())
                        )
                        // canvas.d() and canvas.q() in the finally block are both guarded by
                        // needsClip. They stay paired even if drawing throws, so the clip does not
                        // reach later drawing.
                        canvas.d()
                        e1.r_2.s(canvas, clipRect)
                    }
                    val spanStyle = layoutInput.b.a
                    // Null style fields fall back to fixed defaults, so the draw calls below never
                    // receive null.
                    val decoration = spanStyle.m ?: m2.j.b
                    val foreground = spanStyle.a
                    val shadow = spanStyle.n ?: e1.i0_2.d
                    val drawStyle = spanStyle.p ?: g1.g_2.a
                    try {
                        // A foreground with a brush draws through the brush overload, using the
                        // foreground's alpha unless it is the m2.m_2.a sentinel, in which case
                        // 1.0f is used. Otherwise a solid color is drawn.
                        val brush = foreground.e()
                        if (brush != null) {
                            b2.k_2.b(
                                multiParagraph,
                                canvas,
                                brush,
                                if (foreground !== m2.m_2.a) foreground.c() else 1.0f,
                                shadow,
                                decoration,
                                drawStyle
                            )
                        } else {
                            val color = if (foreground !== m2.m_2.a) foreground.d() else e1.t_2.b
                            b2.k_2.a(multiParagraph, canvas, color, shadow, decoration, drawStyle)
                        }
                    } finally {
                        if (needsClip) {
                            canvas.q()
                        }
                    }
                }
                Unit
            }
            // Applies a batch of edit commands through the processor and publishes the resulting
            // value.
            5 -> {
                val commands = p1 as List<Any?>
                val processor = thirdArg as e5.l_2
                val onValueChange = firstArg as (Any?) -> Any?
                val session = (secondArg as Ref.ObjectRef<*>).element as h2.b0_2?
                val result = processor.g(commands)
                // With no active session, the result goes only to the callback. With one, the
                // session is updated first.
                session?.a(null, result)
                onValueChange.invoke(result)
                Unit
            }
            // Maps one key command onto cursor, selection or edit operations on the text layout
            // and edit state. Unknown commands do nothing.
            6 -> {
                val textLayout = p1 as e0.m1_2
                val editState = secondArg as c0.r1_2
                when (firstArg as z0_2) {
                    z0_2.COPY -> editState.b.b(false)
                    z0_2.PASTE -> editState.b.k()
                    z0_2.CUT -> editState.b.d()
                    z0_2.LEFT_CHAR -> {
                        // The cursor-moving branches reset textLayout.e.a to null before moving.
                        // They do nothing when the text is empty.
                        textLayout.e.a = null
                        if (textLayout.g.k.length > 0) {
                            // When z_2.b(f) is false, the range collapses to one of its ends
                            // instead of moving: the start when e() is true, otherwise the end.
                            // RIGHT_CHAR uses the opposite ends.
                            if (z_2.b(textLayout.f)) {
                                textLayout.h()
                            } else if (textLayout.e()) {
                                val start = z_2.e(textLayout.f)
                                textLayout.o(start, start)
                            } else {
                                val end = z_2.d(textLayout.f)
                                textLayout.o(end, end)
                            }
                        }
                    }
                    z0_2.RIGHT_CHAR -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.length > 0) {
                            if (z_2.b(textLayout.f)) {
                                textLayout.k()
                            } else if (textLayout.e()) {
                                val end = z_2.d(textLayout.f)
                                textLayout.o(end, end)
                            } else {
                                val start = z_2.e(textLayout.f)
                                textLayout.o(start, start)
                            }
                        }
                    }
                    z0_2.LEFT_WORD -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            // e() picks whether d() or c() supplies the word offset, and
                            // RIGHT_WORD swaps them. A null offset leaves the cursor where it is.
                            if (textLayout.e()) {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.d()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            } else {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.c()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            }
                        }
                    }
                    z0_2.RIGHT_WORD -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.c()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            } else {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.d()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            }
                        }
                    }
                    z0_2.PREV_PARAGRAPH -> textLayout.j()
                    z0_2.NEXT_PARAGRAPH -> textLayout.i()
                    z0_2.UP -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            // Vertical moves need the layout in c. If it is null the cursor stays
                            // put, and f receives -1 for up and 1 for down.
                            textLayout.c?.let { layout ->
                                val offset = textLayout.f(layout, -1)
                                textLayout.o(offset, offset)
                            }
                        }
                    }
                    z0_2.DOWN -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.c?.let { layout ->
                                val offset = textLayout.f(layout, 1)
                                textLayout.o(offset, offset)
                            }
                        }
                    }
                    z0_2.PAGE_UP -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            // Page moves work like line moves but use the value in i and g, with
                            // -1 or 1 as the direction.
                            textLayout.i?.let { height ->
                                val offset = textLayout.g(height, -1)
                                textLayout.o(offset, offset)
                            }
                        }
                    }
                    z0_2.PAGE_DOWN -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.i?.let { height ->
                                val offset = textLayout.g(height, 1)
                                textLayout.o(offset, offset)
                            }
                        }
                    }
                    z0_2.LINE_START -> textLayout.m()
                    z0_2.LINE_END -> textLayout.l()
                    z0_2.LINE_LEFT -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.m()
                            } else {
                                textLayout.l()
                            }
                        }
                    }
                    z0_2.LINE_RIGHT -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.l()
                            } else {
                                textLayout.m()
                            }
                        }
                    }
                    z0_2.HOME -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            // Both ends are set to 0, so any selection collapses to the start.
                            textLayout.o(0, 0)
                        }
                    }
                    z0_2.END -> {
                        textLayout.e.a = null
                        val text = textLayout.g
                        if (text.k.length > 0) {
                            // The cursor goes after the last character, so for "hello" both ends
                            // become 5.
                            val end = text.k.length
                            textLayout.o(end, end)
                        }
                    }
                    // Each delete asks textLayout.a for an edit of the given kind. Only a non-null
                    // edit reaches editState.a, so nothing is applied at a boundary that yields
                    // null.
                    z0_2.DELETE_PREV_CHAR -> textLayout.a(c0.k_2.q)?.let { editState.a(it) }
                    z0_2.DELETE_NEXT_CHAR -> textLayout.a(c0.k_2.r)?.let { editState.a(it) }
                    z0_2.DELETE_PREV_WORD -> textLayout.a(c0.k_2.s)?.let { editState.a(it) }
                    z0_2.DELETE_NEXT_WORD -> textLayout.a(c0.k_2.t)?.let { editState.a(it) }
                    z0_2.DELETE_FROM_LINE_START -> textLayout.a(c0.k_2.u_3)?.let { editState.a(it) }
                    z0_2.DELETE_TO_LINE_END -> textLayout.a(c0.k_2.v)?.let { editState.a(it) }
                    z0_2.NEW_LINE -> {
                        // When editState.e is false a newline is inserted. Otherwise Enter is
                        // handed to the IME action callback, built from editState.l, and no text
                        // changes.
                        if (!editState.e) {
                            editState.a(e5.f_2.B(h2.a_2("\n", 1)))
                        } else {
                            val onImeAction = editState.a.u
                            onImeAction.invoke(h2.m_2(editState.l))
                        }
                    }
                    z0_2.TAB -> {
                        if (!editState.e) {
                            editState.a(e5.f_2.B(h2.a_2("\t", 1)))
                        } else {
                            (thirdArg as Ref.BooleanRef).element = false
                        }
                    }
                    z0_2.SELECT_ALL -> {
                        textLayout.e.a = null
                        val text = textLayout.g
                        if (text.k.length > 0) {
                            // Selects the whole text: for "hello" the range becomes 0 to 5.
                            textLayout.o(0, text.k.length)
                        }
                    }
                    z0_2.SELECT_LEFT_CHAR -> {
                        // Every SELECT_ command runs the same move as its plain counterpart and
                        // then calls n(). SELECT_LEFT_CHAR and SELECT_RIGHT_CHAR call h() and k()
                        // directly, without the collapse rule used by the plain moves.
                        textLayout.h()
                        textLayout.n()
                    }
                    z0_2.SELECT_RIGHT_CHAR -> {
                        textLayout.k()
                        textLayout.n()
                    }
                    z0_2.SELECT_LEFT_WORD -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.d()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            } else {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.c()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_RIGHT_WORD -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.c()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            } else {
                                textLayout.e.a = null
                                if (textLayout.g.k.isNotEmpty()) {
                                    textLayout.d()?.let { offset ->
                                        textLayout.o(offset.toInt(), offset.toInt())
                                    }
                                }
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_PREV_PARAGRAPH -> {
                        textLayout.j()
                        textLayout.n()
                    }
                    z0_2.SELECT_NEXT_PARAGRAPH -> {
                        textLayout.i()
                        textLayout.n()
                    }
                    z0_2.SELECT_LINE_START -> {
                        textLayout.m()
                        textLayout.n()
                    }
                    z0_2.SELECT_LINE_END -> {
                        textLayout.l()
                        textLayout.n()
                    }
                    z0_2.SELECT_LINE_LEFT -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.m()
                            } else {
                                textLayout.l()
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_LINE_RIGHT -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            if (textLayout.e()) {
                                textLayout.l()
                            } else {
                                textLayout.m()
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_UP -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.c?.let { layout ->
                                val offset = textLayout.f(layout, -1)
                                textLayout.o(offset, offset)
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_DOWN -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.c?.let { layout ->
                                val offset = textLayout.f(layout, 1)
                                textLayout.o(offset, offset)
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_PAGE_UP -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.i?.let { height ->
                                val offset = textLayout.g(height, -1)
                                textLayout.o(offset, offset)
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_PAGE_DOWN -> {
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.i?.let { height ->
                                val offset = textLayout.g(height, 1)
                                textLayout.o(offset, offset)
                            }
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_HOME -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            textLayout.o(0, 0)
                        }
                        textLayout.n()
                    }
                    z0_2.SELECT_END -> {
                        textLayout.e.a = null
                        val text = textLayout.g
                        if (text.k.length > 0) {
                            val end = text.k.length
                            textLayout.o(end, end)
                        }
                        textLayout.n()
                    }
                    z0_2.DESELECT -> {
                        textLayout.e.a = null
                        if (textLayout.g.k.isNotEmpty()) {
                            // Lower 32 bits of the packed selection range
                            val end = (textLayout.f and 0xFFFFFFFFL).toInt()
                            // Both ends are set to the offset taken from the low half of f,
                            // leaving a collapsed cursor there.
                            textLayout.o(end, end)
                        }
                    }
                    z0_2.UNDO -> {
                        // The current text, selection and composition are recorded into the
                        // history first, so the state being left can be redone later.
                        editState.h?.a(h2.v_2.a(textLayout.h, textLayout.g, textLayout.f, 4))
                        val history = editState.h
                        if (history != null) {
                            var restored: h2.v_2? = null
                            // history.a is the top of a linked undo stack: k points to the entry
                            // beneath it and l holds the snapshot. history.b is the redo stack,
                            // and history.c is the summed text length of the undo entries.
                            val top = history.a
                            if (top != null) {
                                val previous = top.k as e5.c_2?
                                if (previous != null) {
                                    history.a = previous
                                    // Example: undo entries v1 and v2 with texts of length 3 and 5
                                    // give c = 8. Undoing pops v2, leaves c at 3, pushes v2 onto
                                    // the redo stack and restores v1.
                                    history.c -= (top.l as h2.v_2).a.k.length
                                    val undone = top.l as h2.v_2
                                    history.b = e5.c_2(history.b, undone)
                                    restored = previous.l as h2.v_2
                                }
                            }
                            if (restored != null) {
                                editState.k.invoke(restored)
                            }
                        }
                    }
                    // Redo records no snapshot first. It moves the redo top back onto the undo
                    // stack, adds its text length to c and restores it.
                    z0_2.REDO -> {
                        val history = editState.h
                        if (history != null) {
                            var restored: h2.v_2? = null
                            val redoTop = history.b
                            if (redoTop != null) {
                                history.b = redoTop.k as e5.c_2?
                                val redone = redoTop.l as h2.v_2
                                history.a = e5.c_2(history.a, redone)
                                history.c = redone.a.k.length + history.c
                                restored = redoTop.l as h2.v_2
                            }
                            if (restored != null) {
                                editState.k.invoke(restored)
                            }
                        }
                    }
                    else -> {}
                }
                Unit
            }
            7 -> {
                val currentNode = p1 as c1.u_2
                // Returns false when the visited node is the one this search started from.
                if (currentNode == firstArg) {
                    false
                } else {
                    val node = currentNode.k
                    // The focus search walks the modifier chain, so it cannot run on a node that
                    // has not been attached.
                    if (!node.w_3) {
                        throw IllegalStateException("visitAncestors called on an unattached node")
                    }
                    // Look for the closest focus target among the ancestors
                    var ancestor: y0.n_2? = node.o
                    var layoutNode: androidx.compose.ui.node.a_2? = t1.f_2.y(currentNode)
                    var found: y0.n_2? = null
                    // Walks up the layout tree. For each layout node whose chain aggregate has bit
                    // 0x400, it scans that chain's ancestor nodes carrying the bit, then moves to
                    // the parent via q() and starts from the tail of the parent's chain.
                    search@ while (layoutNode != null) {
                        if (((layoutNode.I.f as y0.n_2).n and 0x400) != 0) {
                            while (ancestor != null) {
                                if ((ancestor.m and 0x400) != 0) {
                                    var current: y0.n_2? = ancestor
                                    var stack: o0.f_2? = null
                                    // Runs a depth-first search over delegating nodes until the
                                    // first c1.u_2 is found, which ends the whole search through
                                    // the labelled break.
                                    nodes@ while (current != null) {
                                        if (current is c1.u_2) {
                                            found = current
                                            break@search
                                        }
                                        if ((current.m and 0x400) != 0 && current is t1.m_2) {
                                            var child: y0.n_2? = current.y
                                            var count = 0
                                            while (child != null) {
                                                if ((child.m and 0x400) != 0) {
                                                    count++
                                                    if (count == 1) {
                                                        current = child
                                                    } else {
                                                        val pending = stack ?: o0.f_2(arrayOfNulls<y0.n_2>(16)).also { stack = it }
                                                        if (current != null) {
                                                            // Once a second match appears, the first one held in
                                                            // current is pushed too. For children A (match), B
                                                            // (no match) and C (match), both A and C end up on
                                                            // the stack.
                                                            pending.c(current)
                                                            current = null
                                                        }
                                                        pending.c(child)
                                                    }
                                                }
                                                child = child.p
                                            }
                                            if (count == 1) {
                                                continue@nodes
                                            }
                                        }
                                        // After fanning out, or after a node without matching
                                        // children, the next node is popped from the stack. A null
                                        // result ends this ancestor's search.
                                        current = t1.f_2.f(stack)
                                    }
                                }
                                ancestor = ancestor.o
                            }
                        }
                        layoutNode = layoutNode.q()
                        val chain = layoutNode?.I
                        ancestor = if (chain != null) chain.e as t1.o1_2 else null
                    }
                    if (found == null) {
                        // Reaching the root without any focus target is treated as an error, not
                        // as a false result.
                        throw IllegalStateException("Focus search landed at the root.")
                    }
                    val transactions = (secondArg as c1.i_2).c
                    val redirected = thirdArg as Ref.BooleanRef
                    try {
                        // An already active transaction is handed to bg.c_2.a before this one
                        // marks the state as active. bg.c_2.b in the finally block always runs
                        // afterwards.
                        if (transactions.l) {
                            bg.c_2.a(transactions)
                        }
                        transactions.l = true
                        // A redirect returns true. A cancel also returns true but sets the shared
                        // flag, and the None result defers to bg.e_2.h0.
                        when (bg.e_2.g0(currentNode)) {
                            c1.a_2.Redirected -> true
                            c1.a_2.Cancelled,
                            c1.a_2.RedirectCancelled -> {
                                redirected.element = true
                                true
                            }
                            c1.a_2.None -> bg.e_2.h0(currentNode)
                            else -> throw androidx.datastore.preferences.protobuf.j1_2(0)
                        }
                    } finally {
                        bg.c_2.b(transactions)
                    }
                }
            }
            // Builds lazy list items from the app list in the state. The list is read on each
            // invocation, so the items follow its latest value.
            8 -> {
                val lazyScope = p1 as x.d_2
                val apps = (thirdArg as m0.j2_2).getValue() as List<Any?>
                val viewModel = firstArg as RNAppManagementViewModel
                val expandedApp = secondArg as m0.v0_2
                val size = apps.size
                val keyFactory = c0.i2_2(apps, 3)
                val typeFactory = c0.i2_2(apps, 4)
                val renderer = SettingsItemRenderer(apps, viewModel, expandedApp, 0)
                // The item count, key factory and type factory all come from the same list, so
                // item content, keys and types stay aligned by index.
                lazyScope.b(size, keyFactory, typeFactory, u0.a_2(renderer, true, -632812321))
                Unit
            }
            9 -> {
                val observers = thirdArg as w0.q_2
                val observer = firstArg as e4.k_2
                // The observer is added to the collection before f4.j is called, whose result is
                // returned.
                observers.add(observer)
                f4.j(secondArg as f4.m_2, observer, observers, 0)
            }
            10 -> {
                val track = firstArg as AudioTrack
                (thirdArg as a9.n_2).k()
                try {
                    track.stop()
                    track.release()
                } catch (ignored: Exception) {
                }
                (secondArg as OsbotInCallService).onPlaybackCompleted()
                Unit
            }
            11 -> {
                val layerScope = p1 as e1.g0
                val scale = firstArg as m0.j2_2
                // The same firstArg value is passed to both d and e, the secondArg value to b, and
                // the packed value held in the thirdArg state to j.
                layerScope.d((scale.getValue() as Number).toFloat())
                layerScope.e((scale.getValue() as Number).toFloat())
                layerScope.b(((secondArg as m0.j2_2).getValue() as Number).toFloat())
                layerScope.j(((thirdArg as m0.v0_2).getValue() as e1.m0_2).a)
                Unit
            }
            12 -> {
                val value = (p1 as Number).toFloat()
                val scope = thirdArg as ie.e_2
                val sheetState = firstArg as j0.l5_2
                // Launches the coroutine that drives the sheet state to the given value. The
                // completion handler receives onDone, which is attached to that job's completion
                // whether it finishes or is cancelled.
                val job = de.i0_2.v(scope, null, null, j0.k_2(sheetState, value, null, 1), 3)
                val onDone = secondArg as () -> Any?
                job.invokeOnCompletion(j0.o3_2(sheetState, onDone, 1))
                Unit
            }
            13 -> {
                val placementScope = p1 as r1.q0_2
                val slider = firstArg as j0.t6_2
                // thirdArg's Y() picks which offset source is read. The offset is rounded by
                // ud.a_2.x and passed with 0 as the last argument.
                val offset = if ((thirdArg as r1.j0_2).Y()) {
                    slider.x.b.d().d(slider.x.b.g.getValue() as j0.v6_2)
                } else {
                    slider.x.b.f()
                }
                r1.q0_2.d(placementScope, secondArg as r1.r0_2, ud.a_2.x(offset), 0)
                Unit
            }
            14 -> {
                // Only reorders the values into j0.u6_2's constructor and returns the built
                // object.
                j0.u6_2(
                    p1 as j0.v6_2,
                    thirdArg as n2.b_2,
                    firstArg as (Any?) -> Any?,
                    secondArg as (Any?) -> Any?
                )
            }
            15 -> {
                val hostView = thirdArg as k0.j
                // The view is added to its container with the stored layout params before h runs,
                // and a c.c_2 built around the view is returned.
                hostView.v.addView(hostView, hostView.w)
                hostView.h(firstArg as () -> Any?, secondArg as n2.l_2)
                c.c_2(6, hostView)
            }
            16 -> {
                // Handles an image picker or camera result. The priority is: the camera URI in
                // state, then the gallery URI in the intent, then the thumbnail bitmap in the
                // extras.
                val activityResult = p1 as e.a_2
                val onImage = firstArg as c0.s1_2
                val context = thirdArg as Context
                val intent = activityResult.l
                val cameraUriState = secondArg as m0.v0_2
                val cameraImageUriString = cameraUriState.getValue() as String?
                var handled = false
                if (cameraImageUriString != null) {
                    val cameraUri = Uri.parse(cameraImageUriString)
                    val cameraSize = try {
                        context.contentResolver.openInputStream(cameraUri)?.use { input ->
                            bc.e_2.w(input).size
                        } ?: 0
                    } catch (ignored: Exception) {
                        0
                    }
                    // A camera URI whose stream yields no bytes, or cannot be opened, counts as
                    // not taken, so an empty capture falls back to the intent. A URI that is taken
                    // sets handled even when the loader returns null.
                    if (cameraSize > 0) {
                        ImageContentLoader.load(context, cameraUri)?.let {
                            onImage.invoke(it)
                        }
                        handled = true
                    }
                }
                if (!handled && intent?.data != null) {
                    val galleryUri = intent.data!!
                    // A null from the loader means no callback is made for the gallery image.
                    ImageContentLoader.load(context, galleryUri)?.let {
                        onImage.invoke(it)
                    }
                } else if (!handled) {
                    val thumb = intent?.extras?.get("data") as? Bitmap
                    if (thumb != null) {
                        val output = ByteArrayOutputStream()
                        // The thumbnail is recompressed as JPEG at quality 90. It is Base64
                        // encoded with flag 0, which is Base64.DEFAULT and includes line breaks.
                        thumb.compress(Bitmap.CompressFormat.JPEG, 90, output)
                        val base64 = Base64.encodeToString(output.toByteArray(), 0)
                        onImage.invoke(ImageContent(base64, "image/jpeg"))
                    }
                }
                // The camera URI is cleared on every path, so a stale URI cannot be reused by the
                // next result.
                cameraUriState.setValue(null)
                Unit
            }
            17 -> {
                val lazyScope = p1 as x.d_2
                val items = thirdArg as List<Any?>
                val primaryAction = firstArg as (Any?) -> Any?
                val secondaryAction = secondArg as (Any?) -> Any?
                val size = items.size
                val typeFactory = c0.i2_2(items, 7)
                val renderer = SettingsItemRenderer(items, primaryAction, secondaryAction, 1)
                // Works like mode 8, but passes null as the key factory, so items here have no
                // stable keys.
                lazyScope.b(size, null, typeFactory, u0.a_2(renderer, true, -1091073711))
                Unit
            }
            18 -> {
                val position = (p1 as d1.c_2).a
                val layoutState = thirdArg as m0.v0_2
                val layout = layoutState.getValue() as b2.x_2?
                if (layout != null) {
                    val text = firstArg as b2.f_2
                    val onUrlClick = secondArg as (Any?) -> Any?
                    val offset = layout.m(position)
                    // Only the URL annotations covering the single tapped offset are queried. When
                    // fd.m_2.i0 yields one, its a value goes to the click callback.
                    val annotation = fd.m_2.i0(text.a(offset, offset, "URL")) as b2.e_2?
                    if (annotation != null) {
                        onUrlClick.invoke(annotation.a)
                    }
                }
                Unit
            }
            19 -> {
                val drawScope = p1 as g1.d_2
                val holder = thirdArg as q2.o
                val layoutNode = firstArg as androidx.compose.ui.node.a_2
                val view = secondArg as q2.o
                val canvas = drawScope.c0().n()
                // Draws the hosted view only when it is not GONE (8). holder.E stays true just for
                // the duration of the draw.
                if (holder.getView().visibility != 8) {
                    holder.E = true
                    val ownerView = layoutNode.s as? u1.u_2
                    // The view is drawn only when the layout node's owner is a u1.u_2. Otherwise
                    // nothing is drawn.
                    if (ownerView != null) {
                        val nativeCanvas = e1.e_2.a(canvas)
                        ownerView.`getAndroidViewsHandler$ui_release`()
                        view.draw(nativeCanvas)
                    }
                    holder.E = false
                }
                Unit
            }
            20 -> {
                // Delegates entirely to f4.j with reordered arguments and returns its result.
                f4.j(thirdArg as w0.q_2, firstArg, secondArg as r.j)
            }
            21 -> {
                val layerScope = p1 as e1.g0
                val scale = firstArg as m0.j2_2?
                val alpha = thirdArg as m0.j2_2?
                layerScope.b(if (alpha != null) (alpha.getValue() as Number).toFloat() else 1.0f)
                layerScope.d(if (scale != null) (scale.getValue() as Number).toFloat() else 1.0f)
                layerScope.e(if (scale != null) (scale.getValue() as Number).toFloat() else 1.0f)
                val origin = secondArg as m0.j2_2?
                layerScope.j(if (origin != null) (origin.getValue() as e1.m0_2).a else e1.m0_2.b)
                Unit
            }
            22 -> {
                val enter = firstArg as r.f0
                val exit = secondArg as r.g0
                // Visible uses the value given as thirdArg. PreEnter prefers the enter
                // transition's d value and then the exit's, PostExit the reverse. If all are null,
                // the result is e1.m0_2.b.
                val sharedSize: e1.m0_2? = when (p1 as r.s_2) {
                    r.s_2.Visible -> thirdArg as e1.m0_2?
                    r.s_2.PreEnter -> {
                        enter.a.d?.let { change ->
                            e1.m0_2(change.b)
                        } ?: exit.a.d?.let { change ->
                            e1.m0_2(change.b)
                        }
                    }
                    r.s_2.PostExit -> {
                        exit.a.d?.let { change ->
                            e1.m0_2(change.b)
                        } ?: enter.a.d?.let { change ->
                            e1.m0_2(change.b)
                        }
                    }
                    else -> throw androidx.datastore.preferences.protobuf.j1_2(0)
                }
                e1.m0_2(if (sharedSize != null) sharedSize.a else e1.m0_2.b)
            }
            23 -> {
                val dialogState = secondArg as m0.v0_2
                val activity = thirdArg as Activity
                // Builds a non-cancellable dialog with maximum 100 and shows it only if the
                // activity is still running.
                val progressDialog = ProgressDialog(activity, R.style.ProgressDialog_Theme_DayNight).apply {
                    setProgressStyle(1)
                    setMessage((firstArg as Context).getString(R.string.ota_downloading_title))
                    max = 100
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    if (!activity.isFinishing) {
                        show()
                    }
                }
                // The dialog is stored in state even when it was not shown, and a c0.u1_2 built
                // from it and the state is returned.
                dialogState.setValue(progressDialog)
                c0.u1_2(progressDialog, dialogState)
            }
            24 -> {
                val animationScope = p1 as s.i_2
                val animatable = firstArg as s.c_2
                // s.d_2.r runs on every frame before the value check.
                s.d_2.r(animationScope, animatable.c)
                val valueState = animationScope.e
                val clamped = animatable.c(valueState.getValue())
                // When c returns a value different from the current one, it is written to both
                // states, the animation is stopped through a(), and the flag is set for the
                // caller.
                if (clamped != valueState.getValue()) {
                    animatable.c.l.setValue(clamped)
                    (secondArg as s.k_2).l.setValue(clamped)
                    animationScope.a()
                    (thirdArg as Ref.BooleanRef).element = true
                }
                Unit
            }
            25 -> {
                val delta = (p1 as Number).toFloat()
                // The sign is applied before and after scrolling, so actual is compared in delta's
                // own direction. Example: delta 10 with sign -1 sends -10; if the scroll returns
                // -4, actual is 4 < 10 and the job is cancelled.
                val sign = if ((thirdArg as u.l_2).z) 1.0f else -1.0f
                val expected = sign * delta
                val actual = (firstArg as u.b1_2).a(expected) * sign
                if (abs(actual) < abs(delta)) {
                    (secondArg as de.j1_2).cancel(
                        de.i0_2.a(
                            "Scroll animation cancelled because scroll was not consumed (" + actual + " < " + delta + ")",
                            null
                        )
                    )
                }
                Unit
            }
            26 -> {
                val animationScope = p1 as s.i_2
                val current = (animationScope.e.getValue() as Number).toFloat()
                val previous = thirdArg as Ref.FloatRef
                // Only the change since the last frame is scrolled. Example: previous 100, current
                // 130 scrolls 30.
                val delta = current - previous.element
                val consumed = (firstArg as u.n1_2).a(delta)
                // previous is updated even when part of the delta was not consumed, so unconsumed
                // distance is never retried on the next frame.
                previous.element = (animationScope.e.getValue() as Number).toFloat()
                (secondArg as Ref.FloatRef).element =
                    (animationScope.a.b.invoke(animationScope.f) as Number).toFloat()
                // More than half a pixel left unconsumed stops the animation. With 30 sent and 20
                // consumed, 10 exceeds 0.5.
                if (abs(delta - consumed) > 0.5f) {
                    animationScope.a()
                }
                Unit
            }
            27 -> {
                val entry = secondArg as v0.f_2
                val holder = thirdArg as v0.g_2
                val registered = holder.b
                val key = firstArg
                // A key registered twice fails with IllegalArgumentException before any state
                // changes.
                require(!registered.containsKey(key)) { "Key $key was used multiple times " }
                // The key is removed from holder.a before being placed in holder.b, so it is not
                // present in both maps at once.
                holder.a.remove(key)
                registered.put(key, entry)
                f4.j(entry, holder, key, 2)
            }
            28 -> {
                val config = p1 as SpecTypeLevelConfig
                (firstArg as m0.v0_2).setValue(false)
                de.i0_2.v(
                    thirdArg as ie.e_2,
                    null,
                    null,
                    m0.g2_2(config, secondArg as m0.v0_2, null, 19),
                    3
                )
                Unit
            }
            else -> {
                // Every mode not matched above lands here. A checked box applies fd.c0_2.U to the
                // current set and the entry's key, an unchecked one fd.c0_2.Q, and the result
                // replaces the set in state.
                val checked = p1 as Boolean
                val entry = thirdArg as Map.Entry<Any?, Any?>
                val selectedSlot = firstArg as m0.v0_2
                selectedSlot.setValue(
                    if (checked) {
                        fd.c0_2.U(selectedSlot.getValue() as Set<Any?>, entry.key)
                    } else {
                        fd.c0_2.Q(selectedSlot.getValue() as Set<Any?>, entry.key)
                    }
                )
                (secondArg as m0.v0_2).setValue(true)
                Unit
            }
        }
    }
}
