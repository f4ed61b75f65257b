/*
 * A Callback whose invoke always returns null.
 */
package app.fallback

import app.functions.Callback

object NullSupplier : Callback {
    override fun invoke(): Any? {
        return null
    }
}
