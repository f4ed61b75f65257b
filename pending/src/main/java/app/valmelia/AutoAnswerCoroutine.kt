/*
 * Threads one value through three owner calls in a fixed order, each step working on what the
 * previous step left, and builds the result from those amounts.
 */
package app.valmelia

import n2.p_2
import app.auth3.q1_2

/** 先经 `f.b` 预处理输入，再把剩余部分交给 `b`，最后经 `f.a` 后处理；返回输入减去最终剩余量。 */
suspend fun runWithPrePost(owner: q1_2, input: p_2): p_2 {
    val available = input.a
    val preConsumed = owner.f.b(available).a
    val afterPre = p_2.d(available, preConsumed)
    val left = owner.b(afterPre).a
    val postConsumed = owner.f.a(p_2.d(afterPre, left), left).a
    return p_2(p_2.d(available, p_2.d(left, postConsumed)))
}
