/*
 * Draws 19 evenly spaced rounded bars whose heights follow a sine of progress, scaled by
 * amplitude. Each bar's phase and speed factor come from a generator seeded with WAVEFORM_SEED
 * plus its index, so the pattern is identical on every run. pulseAnimator and fadeAnimator are
 * cancelled and cleared when the view leaves its window.
 */
package app.chat.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import kotlin.math.sin
import kotlin.random.Random

/**
 * 波形视图：在 Canvas 上绘制一排圆角音柱
 *
 * 每根音柱使用固定种子生成的相位与速度系数，高度随正弦波起伏。
 */
class WaveformView(
    context: Context,
) : View(context) {

    companion object {
        /** 音柱随机数的基础种子 */
        const val WAVEFORM_SEED = 42
    }

    // ==================== 数据 ====================

    private val barCount = 19

    /** 每根音柱的 [phase 相位, amp 速度系数] 预计算数组 */
    private val bars = Array(barCount) { i ->
        val rng = Random(WAVEFORM_SEED + i)
        val phase = rng.nextFloat() * 6.2832f
        // The speed factor lies in [0.6, 1.4).
        val amp = 0.6f + rng.nextFloat() * 0.8f
        phase to amp
    }

    // ==================== 动画 ====================

    /** 动画进度，乘以各音柱的速度系数后作为正弦相位 */
    var progress = 0f

    /** 波动幅度（为 0 时音柱保持基础高度） */
    var amplitude = 0f

    var pulseAnimator: ValueAnimator? = null
    var fadeAnimator: ValueAnimator? = null

    // ==================== 画笔 ====================

    /** 画笔：抗锯齿 */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pulseAnimator?.cancel()
        pulseAnimator = null
        fadeAnimator?.cancel()
        fadeAnimator = null
    }

    override fun onDraw(canvas: Canvas) {
        // Bars and gaps share one width: 19 bars plus 18 gaps make 37 units. A 370 px wide view
        // gives barW = 10, with left edges at 0, 20, …, 360.
        val barW = width / (barCount + (barCount - 1) * 1f)
        val centerY = height / 2f

        repeat(barCount) { i ->
            val (phase, amp) = bars[i]
            // 音柱高度随正弦波起伏，并限制在 [barW, height] 之间
            val maxH = height.toFloat()
            // The sine term spans 0 to 10 × amplitude, so the height runs from 6/16 up to (6 + 10
            // × amplitude)/16 of the view. With height 160, amplitude 0 makes every bar 60, while
            // amplitude 1 lets bars reach 160. coerceIn keeps every bar at least barW tall.
            val h = (((sin(progress * amp + phase) + 1f) * 5f * amplitude + 6f) / 16f * maxH).coerceIn(barW, maxH)
            val top = centerY - h / 2f
            val left = i * (barW + barW)
            val radius = barW / 2f
            canvas.drawRoundRect(left, top, left + barW, top + h, radius, radius, paint)
        }
    }
}
