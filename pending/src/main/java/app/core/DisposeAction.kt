/*
 * Tears down a resource picked by `kind`, with `target` cast to a different type in each branch.
 * Kinds 0 to 12 each have their own steps, and any other kind uses the final repeat branch.
 * Several branches undo `OtaDialogFunction`'s setup, such as the `removeViewImmediate` in kind 9
 * and the dialog dismissal in kind 10.
 */
package app.core

import android.app.Dialog
import androidx.lifecycle.p0_2
import app.call.ui.g3_2
import app.call.ui.i2_2
import miuix.appcompat.widget.PopupMenu

/** Group of disposable callbacks where only the kind differs. */
class DisposeAction(
    val kind: Int,
    val target: Any?,
) : m0.c0_2 {

    override fun dispose() {
        when (kind) {
        0 -> {
            val launcher = (target as c.a_2).a
            if (launcher != null) {
                launcher.b()
            } else {
                // Kind 0 throws if the holder's `a` was never set, instead of passing silently.
                throw IllegalStateException("Launcher has not been initialized")
            }
        }
        1 -> (target as c.h_2).remove()
        2 -> { val s = target as e0.o1_2; s.j() }
        3 -> {
            val holder = target as e0.a1_2
            holder.h()
            holder.i.value = false
        }
        4 -> {
            val listener = target as i2_2
            val decor = listener.l
            // The global-layout listener is removed only while `k` says it is registered, and `k`
            // is then cleared. The attach-state listener is removed unconditionally.
            if (listener.k) {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(listener)
                listener.k = false
            }
            decor.removeOnAttachStateChangeListener(listener)
        }
        5 -> {
            val view = target as g3_2
            view.c()
            p0_2.i(view, null)
            bc.e_2.y(view, null)
            view.u.getViewTreeObserver().removeOnGlobalLayoutListener(view)
            view.w.removeViewImmediate(view)
        }
        6 -> {
            val view = target as k0.j
            view.c()
            p0_2.i(view, null)
            view.t.getViewTreeObserver().removeOnGlobalLayoutListener(view)
            view.v.removeViewImmediate(view)
        }
        7 -> (((target as kotlin.jvm.internal.u_2).k) as PopupMenu?)?.dismiss()
        8 -> {
            val popup = target as r2.n_2
            popup.dismiss()
            popup.n.c()
        }
        9 -> {
            val session = target as r2.q_2
            session.c()
            p0_2.i(session, null)
            session.x.removeViewImmediate(session)
        }
        // A null dialog, or one that isn't showing, is left alone, so this is harmless when no
        // dialog was created.
        10 -> { val dialog = target as Dialog?; if (dialog != null && dialog.isShowing) dialog.dismiss() }
        11 -> (target as u1.k1_2).a.invoke()
        12 -> (target as y.r_2).d = null
        else -> {
            val holder = target as y.w_2
            // `holder.b()` runs as many times as `holder.d.d()` returns. With zero or a negative
            // count, `repeat` runs nothing.
            val max = holder.d.d()
            repeat(max) { holder.b() }
        }
        }
    }
}
