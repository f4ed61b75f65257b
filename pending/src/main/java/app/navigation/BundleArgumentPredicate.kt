/*
 * Negates Bundle.containsKey for a String key passed as Any?, so a missing key gives true;
 * checkIndex 0 and every other value run the same test.
 */
package app.navigation

import android.os.Bundle

/**
 * 判断给定的键是否不在 Bundle 中。
 */
public class BundleArgumentPredicate(
    private val checkIndex: Int,
    private val arguments: Bundle,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val key = p1 as String
        return when (checkIndex) {
            0 -> !arguments.containsKey(key)
            else -> !arguments.containsKey(key)
        }
    }
}
