/*
 * One-argument predicate that returns true exactly when its argument is null; NULL_CHECK is a
 * shared instance built with arity 1.
 */
package app.functions

import kotlin.jvm.internal.Lambda

class NullCheckFunction(arity: Int) : Lambda<Boolean>(arity), (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = p1 == null

    companion object {
        @JvmField
        val NULL_CHECK: NullCheckFunction = NullCheckFunction(1)
    }
}
