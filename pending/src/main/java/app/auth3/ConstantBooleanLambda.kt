/*
 * Zero-argument lambda that returns the Boolean fixed at construction on every call.
 */
package app.auth3

import kotlin.jvm.internal.Lambda

class ConstantBooleanLambda : Lambda<Boolean>, () -> Boolean {
    private val value: Boolean

    constructor(value: Boolean) : super(0) {
        this.value = value
    }

    override fun invoke(): Boolean = value
}
