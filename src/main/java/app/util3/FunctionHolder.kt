/*
 * Wraps a no-argument function in an object that exposes it as a plain JVM field.
 */
package app.util3

internal class FunctionHolder<T>(
    @JvmField
    val function: () -> T
) {
}
