/*
 * Feeds a ValueAnimator's current value into a WaveformView field on every frame, choosing the
 * field and whether to redraw by kind. The animated value must be a Float, or the cast throws.
 */
package app.chat.ui

import android.animation.ValueAnimator

/**
 * 波形视图的动画更新监听器
 *
 * kind 0 更新 [WaveformView.progress] 并重绘；kind 1 只更新 [WaveformView.amplitude]；
 * 其余更新 [WaveformView.amplitude] 并重绘。
 */
class AnimationUpdateListener(private val target: WaveformView, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> { target.progress = animation.animatedValue as Float; target.invalidate() }
            1 -> { target.amplitude = animation.animatedValue as Float }
            else -> {
                target.amplitude = animation.animatedValue as Float
                target.invalidate()
            }
        }
    }
}
