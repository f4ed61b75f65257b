/*
 * Iterable whose iterator comes from `value`, chosen by `tag`: tags 0 to 3 each cast `value` to
 * their own source type, and any other tag uses the last branch. The secondary constructor always
 * sets tag 3 and does not store `parent`.
 */
package app.functions

import app.task.coroutine.h0
import app.task.coroutine.v1
import app.task.coroutine.x1_2

class SwitchedIterable(val tag: Int, val value: Any?) : Iterable<Any?> {
    constructor(source: v1, parent: h0) : this(3, source)

    override fun iterator(): Iterator<Any?> = when (tag) {
        0 -> be.b_2(value as be.c_2)
        1 -> (value as Array<*>).iterator()
        // Tag 2 reaches through a SwitchedLambda to its `value`, which must be an array, and wraps
        // that array's iterator in IteratorWrapper.
        2 -> IteratorWrapper(((value as SwitchedLambda).value as Array<*>).iterator())
        3 -> x1_2(value as v1, null)
        else -> ed.n_2(value as se.y_2)
    }
}
