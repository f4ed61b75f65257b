/*
 * Packs four composable helpers behind one three-argument lambda, selected by kind. Kind 0 builds
 * a scrollable Modifier from a ScrollPosition, remembering the delta callback, the ScrollableState
 * and its wrapper across recompositions. Kind 1 draws a thumb through ThumbDefaults.Thumb. Kind 2
 * returns a color picked from FieldColors by enabled and interaction state, and any other kind
 * renders a thinking summary. Extra holds a MutableInteractionSource for kinds 0 to 2 and a label
 * String for the summary.
 */
package app.ui.compose2

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composer
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import app.callbacks.PositionCallback
import app.delegates.StateDelegate
import app.material.FieldColors
import app.material.ThumbColors
import app.material.ThumbDefaults
import app.model.ThinkingItem
import app.chat.ui.ThinkingComponents

class ScrollableLambda private constructor(
    private val receiver: Any,
    private val enabled: Boolean,
    private val extra: Any,
    private val kind: Int
) : (Any?, Composer, Int) -> Any? {
    constructor(receiver: Any, enabled: Boolean, source: MutableInteractionSource, kind: Int) :
        this(receiver, enabled, source as Any, kind)

    constructor(source: MutableInteractionSource, colors: ThumbColors, enabled: Boolean) :
        this(colors, enabled, source, 1)

    constructor(item: ThinkingItem, label: String, enabled: Boolean) :
        this(item, enabled, label as Any, 3)

    override fun invoke(sv: Any?, composer: Composer, changed: Int): Any? {
        return when (kind) {
            0 -> {
                val position = receiver as ScrollPosition
                composer.startReplaceableGroup(805428266)
                val isRtl = composer.consume(LocalLayoutDirection) == LayoutDirection.Rtl
                // Vertical scrolling is always reversed; horizontal scrolling is reversed in
                // left-to-right layouts only. For example, horizontal with Rtl gives false ||
                // false = false.
                val reverse = position.orientation.value == Orientation.Vertical || !isRtl
                composer.startReplaceableGroup(1235672980)
                val positionChanged = composer.changed(position)
                var consume = composer.rememberedValue()
                // A new PositionCallback is made on first composition and whenever
                // composer.changed reports a different position; otherwise the remembered one is
                // reused.
                if (positionChanged || consume == Composer.Empty) {
                    consume = PositionCallback(7, position)
                    composer.updateRememberedValue(consume)
                }
                val consumeDelta = consume as (Float) -> Float
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(-180460798)
                // Because the callback is held in updated state, the ScrollableState below is
                // created only once and keeps this State object, whose value is replaced with the
                // latest callback on each recomposition.
                val deltaState = rememberUpdatedState(consumeDelta, composer)
                composer.startReplaceableGroup(-492369756)
                var remembered = composer.rememberedValue()
                if (remembered == Composer.Empty) {
                    val created = ScrollableState(StateDelegate(deltaState, 3))
                    composer.updateRememberedValue(created)
                    remembered = created
                }
                composer.endReplaceableGroup()
                val scrollState = remembered as ScrollableState
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(511388516)
                // The wrapper is rebuilt if either the scroll state or the position changed. Using
                // or rather than || means both changed calls always run, keeping the slot reads in
                // the same order on every recomposition.
                val keysChanged = composer.changed(scrollState) or composer.changed(position)
                var wrapped = composer.rememberedValue()
                if (keysChanged || wrapped == Composer.Empty) {
                    wrapped = WrappedScrollState(scrollState, position)
                    composer.updateRememberedValue(wrapped)
                }
                composer.endReplaceableGroup()
                val state = wrapped as WrappedScrollState
                val orientation = position.orientation.value
                // Scrolling is only possible when there is something to scroll.
                val scrollEnabled = enabled && position.maximum.floatValue != 0.0f
                val source = extra as MutableInteractionSource
                val modifier = Modifier.scrollable(
                    state = state,
                    orientation = orientation,
                    enabled = scrollEnabled,
                    reverseDirection = reverse,
                    flingBehavior = null,
                    interactionSource = source
                )
                // Closes the group opened at the start of kind 0; every start above is matched in
                // reverse order, as the composer's slot table requires.
                composer.endReplaceableGroup()
                modifier
            }

            1 -> {
                // Skips the thumb when the changed bits report no change and the composer is
                // skipping; this branch returns Unit either way.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val source = extra as MutableInteractionSource
                    val colors = receiver as ThumbColors
                    ThumbDefaults.Thumb(source, null, colors, enabled, 0L, composer, 196608)
                }
                Unit
            }

            2 -> {
                composer.startReplaceableGroup(-502832279)
                val colors = receiver as FieldColors
                val source = extra as MutableInteractionSource
                composer.startReplaceableGroup(1167161306)
                val active = com.facebook.imagepipeline.nativecode.b_2.i(source, composer, 0)
                // A disabled field always gets disabledColor, whatever the interaction state; only
                // enabled fields choose between active and inactive colors.
                val color = if (!enabled) {
                    colors.disabledColor
                } else if (active.value) {
                    colors.activeColor
                } else {
                    colors.inactiveColor
                }
                val colorState = rememberUpdatedState(color, composer)
                composer.endReplaceableGroup()
                val result = colorState.value
                composer.endReplaceableGroup()
                result
            }

            else -> {
                val content = receiver as ThinkingItem
                ThinkingComponents.buildSummary(content, extra as String, enabled, composer, 0)
                Unit
            }
        }
    }
}
