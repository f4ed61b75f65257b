package app.xiaomi.ui

import android.view.View
import androidx.core.view.ViewCompat
import app.chat.ui.ModelKeyMapper
import java.util.ArrayList

/**
 * Function1 shared by three lambdas, selected by [kind]:
 *  - 0: maps the list element at the given index
 *  - 1: registers the insets listener on the view when it is first accessed
 *  - 2: removes the key from the holder's set
 * Kinds 1 and 2 return the matching dispose handle.
 */
class DispatchLambda(
  private val kind: Int,
  private val target: Any,
  private val argument: Any
) : Function1<Any?, Any?> {

  /**
   * Any kind other than 0 or 1 takes the last branch.
   */
  override fun invoke(p1: Any?): Any? = when (kind) {
    0 -> {
      // p1 must be a Number that is a valid index into the list, or this throws.
      val index = (p1 as Number).toInt()
      val list = argument as ArrayList<*>
      val mapper = target as ModelKeyMapper
      mapper.invoke(list[index])
    }
    1 -> {
      val holder = target as w.d1_2
      val view = argument as View
      val t = holder.t
      // Only the first accessor attaches the listener
      if (holder.s == 0) {
        ViewCompat.setOnApplyWindowInsetsListener(view, t)
        // A view that is not yet attached gets no insets request here.
        if (view.isAttachedToWindow) { view.requestApplyInsets() }
        view.addOnAttachStateChangeListener(t)
        ViewCompat.setWindowInsetsAnimationCallback(view, t)
      }
      holder.s++
      c0.u1_2(12, holder, view)
    }
    else -> {
      val holder = target as y.e0_2
      val key = argument
      holder.c.remove(key)
      c0.u1_2(13, holder, key)
    }
  }
}
