package app.chat.ui

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import app.settings.VoiceState
import app.settings.VoiceStateHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Makes the sound level indicator's view: a [WaveformView] drawing its bars in [color]. */
class SoundBarsDrawer(private val color: Int) : (Context) -> WaveformView {
    override fun invoke(context: Context) = WaveformView(context).apply { paint.color = color }
}

/**
 * Keeps the bars moving (the phase runs round once a second) and fades their swing in while
 * [armed], out otherwise.
 */
class SpinnerAnimationUpdater(private val color: Int, private val armed: Boolean) : (WaveformView) -> Unit {
    override fun invoke(view: WaveformView) {
        view.paint.color = color
        if (view.pulseAnimator == null) {
            view.pulseAnimator = ValueAnimator.ofFloat(0f, 6.2832f).apply {
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener(AnimationUpdateListener(view, 0))
                start()
            }
        }
        view.fadeAnimator?.cancel()
        view.fadeAnimator = ValueAnimator.ofFloat(view.amplitude, if (armed) 1f else 0f).apply {
            duration = 200
            addUpdateListener(AnimationUpdateListener(view, 2))
            start()
        }
    }
}

/** Records the window bounds of a laid-out overlay target (0 cancel, 1 edit, 2 the mic bar). */
class PositionRecorder(private val target: TargetBounds, private val index: Int) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        target.rect = coordinates.boundsInWindow()
    }
}

/** Arms cancel or edit as the finger (the holder's pointer offset, in the window) moves over them. */
internal suspend fun trackPointer(
    state: VoiceStateHolder, micCenter: TargetBounds, cancelTarget: TargetBounds, editTarget: TargetBounds,
    view: View, overButton: MutableState<Boolean>,
) {
    val last = Ref.ObjectRef<VoiceState>().apply { element = state.stateFlow.value }
    snapshotFlow { state.editFlow.value }.collect(StreamCollector(micCenter, cancelTarget, editTarget, last, view, state, overButton))
}

/** Shows [speaking] for 600 ms after each non-blank transcript change. */
internal fun speakingPulse(text: String, speaking: MutableState<Boolean>): suspend CoroutineScope.() -> Unit = {
    if (!text.isBlank()) {
        speaking.value = true
        delay(600L)
        speaking.value = false
    }
}

/** Scrolls the transcript to its end. */
internal fun scrollToEnd(scrollState: ScrollState): suspend CoroutineScope.() -> Unit = {
    scrollState.animateScrollTo(scrollState.maxValue)
}
