/*
 * Groups small static helpers for StringBuilder appends, hash-combining arithmetic, a few float
 * formulas, logging through android.util.Log, and short call sequences on an m0.o composer. The
 * helpers share no state, and each works only on its arguments. The composer helpers fix the order
 * in which calls reach the composer, such as invoking content before Q or passing a new object to
 * c0 before returning it.
 */
package app.chat.ui

import java.util.LinkedHashMap
import kotlin.math.exp
import miuix.animation.utils.LogUtils

/**
 * Shared helpers for building strings, combining hash codes and issuing repeated composer calls.
 */
object ComposeUtils {

    /**
     * Appends in argument order and returns nothing, so the caller keeps using the same builder.
     */
    @JvmStatic
    fun appendFour(sb: StringBuilder, s1: String, s2: String, s3: String, s4: String) {
        sb.append(s1).append(s2).append(s3).append(s4)
    }

    /**
     * content gets a scope built from composer by m0.t1_2 plus innerComposer, and Q(group) on the
     * outer composer runs only after content returns.
     */
    @JvmStatic
    fun invokeContent(composer: m0.o, content: u0.a_2, innerComposer: m0.o, changed: Int?, group: Int) {
        content.invoke(m0.t1_2(composer), innerComposer, changed)
        composer.Q(group)
    }

    /**
     * The four r calls follow the argument order, so swapping arguments changes the sequence the
     * composer sees.
     */
    @JvmStatic
    fun changedAll(composer: m0.o, first: Boolean, second: Boolean, third: Boolean, fourth: Boolean) {
        composer.r(first)
        composer.r(second)
        composer.r(third)
        composer.r(fourth)
    }

    @JvmStatic
    fun concat2(s: String, other: String): String = s + other

    @JvmStatic
    fun concat3(s: String, a: String, b: String): String = s + a + b

    @JvmStatic
    fun concat3Builder(s: String, a: String, b: String): String {
        return StringBuilder(s).append(a).append(b).toString()
    }

    /**
     * Returns eventTime times e raised to lambda*t: a product of 0 keeps eventTime, about 0.693
     * doubles it, and very large products give Infinity.
     */
    @JvmStatic
    fun expScale(lambda: Double, t: Double, eventTime: Double): Double =
        exp(lambda * t) * eventTime

    /**
     * Computes (delta - start) * stop + velocity, so delta 3, start 1, stop 2 and velocity 0.5
     * give 4.5.
     */
    @JvmStatic
    fun lerp(delta: Float, start: Float, stop: Float, velocity: Float): Float =
        (delta - start) * stop + velocity

    /**
     * A Float hashes by its raw bit pattern, so 0.0f and -0.0f give different results, and the Int
     * sum and product wrap on overflow.
     */
    @JvmStatic
    fun hashFloat(value: Float, hash: Int, multiplier: Int): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * A Long hash xors its high and low 32 bits, so 5L hashes to 5, and hash 2 with multiplier 31
     * gives 217.
     */
    @JvmStatic
    fun hashLong(hash: Int, multiplier: Int, value: Long): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * true hashes to 1231 and false to 1237, so hash 1, multiplier 31 and true give 38192.
     */
    @JvmStatic
    fun hashBoolean(hash: Int, multiplier: Int, value: Boolean): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * The element is built before Q(group) runs and is returned unchanged, with isAuto passed
     * ahead of value.
     */
    @JvmStatic
    fun layoutWeight(value: Float, isAuto: Boolean, composer: m0.o, group: Int): androidx.compose.foundation.layout.LayoutWeightElement {
        val element = androidx.compose.foundation.layout.LayoutWeightElement(isAuto, value)
        composer.Q(group)
        return element
    }

    @JvmStatic
    fun newClassCastException(value: Any): ClassCastException =
        ClassCastException()

    @JvmStatic
    fun putJsonElement(key: String, value: String, json: LinkedHashMap<String, Any?>, suffix: String): Any? =
        json.put(suffix, te.k_2.c(key))

    /**
     * Q runs for first and then second before H() is read, so the returned value is read after
     * both calls.
     */
    @JvmStatic
    fun finishAndRead(composer: m0.o, first: Int, second: Int): Any? {
        composer.Q(first)
        composer.Q(second)
        return composer.H()
    }

    @JvmStatic
    fun appendFloatChar(sb: StringBuilder, value: Float, suffix: Char): String =
        sb.append(value).append(suffix).toString()

    @JvmStatic
    fun appendStackTrace(sb: StringBuilder, skip: Int): String =
        sb.append(LogUtils.getStackTrace(skip)).toString()

    @JvmStatic
    fun appendTwo(sb: StringBuilder, s1: String, s2: String): String =
        sb.append(s1).append(s2).toString()

    @JvmStatic
    fun appendBoolChar(sb: StringBuilder, value: Boolean, suffix: Char): String =
        sb.append(value).append(suffix).toString()

    /**
     * Order is Q(group) on composer, then the text from zd.t_2.I using innerComposer, then
     * r(changed) on composer.
     */
    @JvmStatic
    fun describeAndRecord(composer: m0.o, group: Int, value: Int, innerComposer: m0.o, changed: Boolean): String {
        composer.Q(group)
        val text = zd.t_2.I(value, innerComposer)
        composer.r(changed)
        return text
    }

    @JvmStatic
    fun newBuilderWith(s1: String, s2: String): StringBuilder = StringBuilder().append(s1).append(s2)

    /**
     * The first string seeds the builder, and the builder is returned open for further appends.
     */
    @JvmStatic
    fun newBuilderFive(s1: String, s2: String, s3: String, s4: String, s5: String): StringBuilder =
        StringBuilder(s1).append(s2).append(s3).append(s4).append(s5)

    /**
     * Returns the same m0.w_2 instance that was passed to c0.
     */
    @JvmStatic
    fun rememberCallback(callback: ie.e_2, composer: m0.o): m0.w_2 {
        val remembered = m0.w_2(callback)
        composer.c0(remembered)
        return remembered
    }

    @JvmStatic
    fun rememberMeasure(composer: m0.o): v.k_2 {
        val remembered = v.k_2()
        composer.c0(remembered)
        return remembered
    }

    /**
     * startPoint.x becomes mVelocityY - mAnchorY * mMoveY and y becomes endPoint, so move 2,
     * anchor 3 and velocity 10 give x 4.
     */
    @JvmStatic
    fun setOffset(mMoveY: Float, mAnchorY: Float, mVelocityY: Float, startPoint: android.graphics.PointF, endPoint: Float) {
        val startY = mVelocityY - mAnchorY * mMoveY
        startPoint.set(startY, endPoint)
    }

    /**
     * The message is startPoint, then endPoint, then midPoint, so "a=", 5 and " px" log "a=5 px".
     */
    @JvmStatic
    fun logDebug(endPoint: Int, startPoint: String, midPoint: String, tag: String) {
        android.util.Log.d(tag, StringBuilder(startPoint).append(endPoint).append(midPoint).toString())
    }

    /**
     * c0 receives value before b runs with key and block.
     */
    @JvmStatic
    fun updateAndApply(value: Int, composer: m0.o, key: Int, block: t1.h_2) {
        composer.c0(value)
        composer.b(key, block)
    }

    @JvmStatic
    fun invokeAndEnd(changed: Int, content: u0.a_2, scope: m0.t1_2, composer: m0.o, group: Int) {
        content.invoke(scope, composer, changed)
        composer.Q(group)
    }

    /**
     * The Long goes through e1.t_2.i before it is appended, and tag follows it.
     */
    @JvmStatic
    fun appendLong(bottomControlY: Long, sb: StringBuilder, tag: String) {
        val value = e1.t_2.i(bottomControlY)
        sb.append(value).append(tag)
    }

    /**
     * The exception's toString (class name and message) stays in the caller's builder after the
     * whole builder is logged at error level under tag.
     */
    @JvmStatic
    fun logError(e: Exception, sb: StringBuilder, tag: String) {
        sb.append(e.toString())
        android.util.Log.e(tag, sb.toString())
    }
}
