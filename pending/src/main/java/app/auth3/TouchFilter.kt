/*
 * Arity-one predicates chosen by kind. Kinds 0 and 2 accept any value, and kind 1 rejects an
 * o1.r_2 whose i is 2.
 */
package app.auth3

import kotlin.jvm.internal.Lambda

class TouchFilter : Lambda<Any>, (Any?) -> Any {
    private val kind: Int

    constructor(arity: Int, kind: Int) : super(arity) {
        this.kind = kind
    }

    override fun invoke(value: Any?): Any = when (kind) {
        0 -> true
        // A value that is not an o1.r_2 throws ClassCastException.
        1 -> (value as o1.r_2).i != 2
        else -> true
    }

    companion object {
        @JvmField val ACCEPT_ALL = TouchFilter(1, 0)
        @JvmField val NOT_CONNECTED = TouchFilter(1, 1)
        @JvmField val ACCEPT_ALL_OFFSETS = TouchFilter(1, 2)
    }
}
