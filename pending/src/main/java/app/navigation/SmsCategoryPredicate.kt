/*
 * Casts its single argument according to predicateIndex: index 0 tests a String and indices 5 and
 * 6 test an SmsCategory name, each for equality with expected. The other indices pass the
 * argument, cast to z1.j, together with expected to z1 calls and return Unit.
 */
package app.navigation

import com.lorlarix.osbot.event.model.SmsCategory

/**
 * 按 predicateIndex 分发的单参回调：与 expected 比较，或把 expected 写入语义属性。
 */
public class SmsCategoryPredicate(
    private val expected: String,
    private val predicateIndex: Int,
) : Function1<Any?, Any?> {
    /**
     * A mismatched argument type throws ClassCastException. Indices 1 and 4 run identical code, as
     * do 3 and 7, and so do 2 and every unlisted index.
     */
    override fun invoke(p1: Any?): Any? = when (predicateIndex) {
        0 -> p1 as String == expected
        1 -> {
            z1.q_2.d.a(p1 as z1.j, expected)
            Unit
        }
        2 -> {
            z1.s_2.d(p1 as z1.j, expected)
            Unit
        }
        3 -> {
            val receiver = p1 as z1.j
            z1.s_2.d(receiver, expected)
            z1.s_2.e(receiver, 5)
            Unit
        }
        4 -> {
            z1.q_2.d.a(p1 as z1.j, expected)
            Unit
        }
        5 -> (p1 as SmsCategory).name == expected
        6 -> (p1 as SmsCategory).name == expected
        7 -> {
            val receiver = p1 as z1.j
            z1.s_2.d(receiver, expected)
            z1.s_2.e(receiver, 5)
            Unit
        }
        else -> {
            z1.s_2.d(p1 as z1.j, expected)
            Unit
        }
    }
}
