/*
 * Function object whose every invocation builds and returns a new z_2.
 */
package app.layout

object e1_2 : () -> Any {
    override fun invoke(): Any = z_2()
}
