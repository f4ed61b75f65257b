/*
 * Draws a full-screen voice-input overlay in Compose, driven by the value held in a
 * VoiceStateHolder. overlayVisibility fades voiceOverlay in and out. voiceOverlay stacks a
 * backdrop, a bottom glow that depends on the state, a transcript card or a compact sound-bar
 * card, a hint line, cancel and edit buttons and a mic button. Each button's layout position is
 * written into a remembered TargetBounds, and trackPointer gets those same objects plus
 * confirmState, so the pointer code reads positions the layout writes. The cancel-armed and
 * edit-armed states pick the glow, the hint text and which button is highlighted.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.viewinterop.AndroidView
import com.lorlarix.osbot.R
import androidx.compose.foundation.isSystemInDarkTheme
import app.settings.VoiceState
import app.settings.VoiceStateHolder

const val DEFAULT_INDEX: Int = 0
/**
 * Packed ARGB value; it is the background of the cancel button while that button is armed.
 */
val cancelContainerColor = Color(4294588462L)
/**
 * Packed ARGB value; it fills the mic button while confirmState is true.
 */
val accentColor = Color(4281631487L)

@Composable
fun soundLevelIndicator(level: Color, armed: Boolean) {
    val barColor = level.toArgb()
    val barWidth = 3.dp
    val modifier = Modifier.width(barWidth * 18 + 19 * barWidth).height(16.dp)
    // Keyed on the color, so a new drawer object is made only when the bar color changes.
    val draw = remember(barColor) { SoundBarsDrawer(barColor) }
    // Keyed on both armed and color, so flipping armed gives AndroidView a new update callback,
    // which it runs against the existing view.
    val spinner = remember(armed, barColor) { SpinnerAnimationUpdater(barColor, armed) }
    AndroidView(factory = draw, modifier = modifier, update = spinner)
}

// Grows the rect by 72 on every side.
fun expandRect(r: Rect) =
    Rect(r.left - 72f, r.top - 72f, r.right + 72f, r.bottom + 72f)

@Composable
fun actionButton(action: EditAction, armed: Boolean, modifier: Modifier) {
    val isDark = isSystemInDarkTheme()
    val scale = if (armed) 1.04f else 1f

    // The cancel case is checked first. Armed edit uses a packed color in dark theme and black in
    // light theme. Unarmed buttons get a translucent fill: alpha 0.15 in dark theme, 0.6 in light
    // theme.
    val bg = when {
        armed && action == EditAction.CANCEL -> cancelContainerColor
        armed && action == EditAction.EDIT ->
            if (isDark) Color(4076863487L) else Color.Black
        else -> {
            val base = if (isDark) Color.White else Color.White
            base.copy(alpha = if (isDark) 0.15f else 0.6f)
        }
    }
    // Text color is paired with each background case above: white on armed cancel, the inverse of
    // the edit fill on armed edit, and 80% alpha otherwise.
    val tt = when {
        armed && action == EditAction.CANCEL -> Color.White
        armed && action == EditAction.EDIT -> if (isDark) Color.Black else Color.White
        else -> (if (isDark) Color.White else Color.Black).copy(alpha = 0.8f)
    }
    // The border is only visible on an armed button in dark theme; in every other case it is drawn
    // transparent.
    val bd = if (armed && isDark)
        Color.White.copy(alpha = 0.1f) else Color.Transparent

    val label = when (action) {
        EditAction.CANCEL -> stringResource(R.string.cancel)
        EditAction.EDIT -> stringResource(R.string.voice_convert_to_text)
    }

    val corner = 20.dp
    // The fill uses RectangleShape but follows the rounded clip set just before it. The border
    // repeats the same 20dp corner so it lines up with the clip.
    Box(
        modifier = modifier
            .height(52.dp)
            .scale(scale)
            .clip(RoundedCornerShape(corner))
            .background(bg, RectangleShape)
            .border(2.dp, bd, RoundedCornerShape(corner)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = tt,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun overlayVisibility(
    state: VoiceStateHolder,
    text: String,
    armed: Boolean
) {
    // Fades the overlay in whenever the voice state leaves IDLE.
    AnimatedVisibility(
        visible = state.stateFlow.value != VoiceState.IDLE,
        enter = fadeIn(tween(150)),
        exit = fadeOut(tween(150)),
    ) {
        // Runs only while the visibility animation shows content, including the 150ms fade-out.
        voiceOverlay(
            state = state,
            text = text,
            armed = armed
        )
    }
}

@Composable
fun voiceOverlay(
    state: VoiceStateHolder,
    text: String,
    armed: Boolean
) {
    // Theme and host view are read once per composition. The view is passed to trackPointer.
    val isDark = isSystemInDarkTheme()
    val view = LocalView.current

    // Remembered per theme. The fill is transparent at the top, half alpha at 25% height and
    // opaque from the middle down, so the upper part of the screen shows through.
    val backdrop = remember(isDark) {
        if (isDark) Brush.verticalGradient(
            0f to Color(4279176975L).copy(alpha = 0f),
            0.25f to Color(4279176975L).copy(alpha = 0.5f),
            0.5f to Color(4279176975L),
            1f to Color(4279176975L)
        ) else Brush.verticalGradient(
            0f to Color(4294440951L).copy(alpha = 0f),
            0.25f to Color(4294440951L).copy(alpha = 0.5f),
            0.5f to Color(4294440951L),
            1f to Color(4294440951L)
        )
    }

    // Bottom glows for the idle, cancel-armed and edit-armed states.
    val gradients = remember(isDark) {
        // The glow stays fully transparent for the top 40% and rises to alpha 0.1 in dark theme or
        // 0.15 in light theme at the bottom edge.
        val idle = if (isDark) Brush.verticalGradient(
            0f to Color(4282878207L).copy(alpha = 0f),
            0.4f to Color(4282878207L).copy(alpha = 0f),
            1f to Color(4282878207L).copy(alpha = 0.1f)
        ) else Brush.verticalGradient(
            0f to Color(4281631487L).copy(alpha = 0f),
            0.4f to Color(4281631487L).copy(alpha = 0f),
            1f to Color(4281631487L).copy(alpha = 0.15f)
        )
        val cancel = if (isDark) Brush.verticalGradient(
            0f to Color(4294591032L).copy(alpha = 0f),
            0.4f to Color(4294591032L).copy(alpha = 0f),
            1f to Color(4294591032L).copy(alpha = 0.1f)
        ) else Brush.verticalGradient(
            0f to Color(4294588462L).copy(alpha = 0f),
            0.4f to Color(4294588462L).copy(alpha = 0f),
            1f to Color(4294588462L).copy(alpha = 0.15f)
        )
        // In dark theme there is no edit glow, so the glow box is skipped while edit is armed.
        val edit = if (isDark) null else Brush.verticalGradient(
            0f to Color(4278190080L).copy(alpha = 0f),
            0.4f to Color(4278190080L).copy(alpha = 0f),
            1f to Color(4278190080L).copy(alpha = 0.15f)
        )
        OverlayColorBrushes(idle, cancel, edit)
    }

    // These are remembered without keys, so the same instances last across recompositions.
    // trackPointer holds them, and the layout recorders keep writing into them.
    val cancelTarget = remember { TargetBounds() }
    val editTarget = remember { TargetBounds() }
    val micCenter = remember { TargetBounds() }
    // Starts true, so the mic button first appears highlighted. Only trackPointer gets a handle
    // that can change it.
    val confirmState = remember { mutableStateOf(true) }

    val voiceState = state.stateFlow.value
    val cancelArmed = voiceState == VoiceState.LISTENING_CANCEL_ARMED
    val editArmed = voiceState == VoiceState.LISTENING_EDIT_ARMED

    // Keyed on Unit, so it launches once when the overlay enters composition and is cancelled when
    // it leaves. Later recompositions never restart it.
    LaunchedEffect(Unit) { trackPointer(state, micCenter, cancelTarget, editTarget, view, confirmState) }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backdrop)
        )

        // Cancel is checked before edit. Each glow is drawn over the backdrop.
        val gradient = when {
            cancelArmed -> gradients.cancelArmed
            editArmed -> gradients.editArmed
            else -> gradients.normal
        }

        if (gradient != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(gradient)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val surfaceColor = if (isDark)
                Color(4280032286L)
            else
                Color.White
            val onSurfaceColor = if (isDark) Color.White else Color.Black
            val secondaryText = if (isDark) Color.White else Color.Black
            val dimText = secondaryText.copy(alpha = 0.3f)

            // Written by the speaking effect. Together with armed, it drives the sound bars.
            val speaking = remember { mutableStateOf(false) }
            val speakingEffect = remember(text) { speakingPulse(text, speaking) }
            // speakingEffect is the effect's block. Because remember is keyed on text, each text
            // change builds a new block and restarts the effect.
            LaunchedEffect(text, speakingEffect)
            val isListening = armed || speaking.value

            // This is the armed parameter, not the cancel or edit state. When true, only the
            // compact sound-bar card is shown and the transcript is hidden.
            if (armed) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .clip(RoundedCornerShape(24.dp))
                        .background(surfaceColor, RectangleShape)
                        .padding(horizontal = 40.dp, vertical = 29.dp),
                    contentAlignment = Alignment.Center
                ) {
                    soundLevelIndicator(
                        level = dimText,
                        armed = isListening
                    )
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(surfaceColor, RectangleShape)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val scrollState = rememberScrollState()
                    // Relaunched on every text change, with the same scroll state, so the view can
                    // follow new transcript text.
                    val scrollEffect = remember(scrollState) { scrollToEnd(scrollState) }
                    LaunchedEffect(text, scrollEffect)
                    // The line height is converted to dp so the box holds one to six lines. At
                    // font scale 1, 24sp is 24dp, so the box runs from 24dp to 144dp tall.
                    val lineHeight = with(LocalDensity.current) { 24.sp.toDp() }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = lineHeight, max = 6 * lineHeight),
                        contentAlignment = if (text.isBlank()) Alignment.Center else Alignment.TopStart
                    ) {
                        // Blank text shows the listening placeholder at 40% alpha, centered. Real
                        // text is shown at full alpha and aligned to the start.
                        val textAlpha = onSurfaceColor.copy(alpha = if (text.isBlank()) 0.4f else 1f)
                        Text(
                            text = if (text.isBlank()) stringResource(R.string.voice_listening) else text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .verticalScroll(scrollState),
                            color = textAlpha,
                            fontSize = 16.sp,
                            textAlign = if (text.isBlank()) TextAlign.Center else TextAlign.Start,
                            lineHeight = 24.sp
                        )
                    }
                    soundLevelIndicator(
                        level = dimText,
                        armed = isListening
                    )
                }
            }

            // The hint follows the same cancel-before-edit order as the glow. Otherwise it shows
            // the long-press hint.
            val hintColor = (if (isDark) Color.White else Color.Black).copy(alpha = 0.4f)
            val hint = when {
                cancelArmed -> stringResource(R.string.voice_overlay_release_cancel)
                editArmed -> stringResource(R.string.voice_release_edit_text)
                else -> stringResource(R.string.voice_long_press_hint)
            }
            Text(
                text = hint,
                modifier = Modifier.fillMaxWidth(),
                color = hintColor,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Both buttons get weight 1f and split the row evenly. Each records its position
                // into the TargetBounds that trackPointer reads.
                actionButton(
                    action = EditAction.CANCEL,
                    armed = cancelArmed,
                    modifier = Modifier
                        .weight(1f)
                        .onGloballyPositioned(PositionRecorder(cancelTarget, 0))
                )
                actionButton(
                    action = EditAction.EDIT,
                    armed = editArmed,
                    modifier = Modifier
                        .weight(1f)
                        .onGloballyPositioned(PositionRecorder(editTarget, 1))
                )
            }

            // The mic button's look comes only from confirmState. When true, it is scaled to 1.04
            // and filled with accentColor.
            val confScale = if (confirmState.value) 1.04f else 1f
            val micBg = if (confirmState.value) accentColor
            else if (isDark) Color.White.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.6f)
            // Light theme uses a white border at 0.2 alpha when confirmed and 0.4 when not. Dark
            // theme always uses 0.1.
            val micBorder = if (confirmState.value && !isDark) Color.White.copy(alpha = 0.2f)
            else if (!isDark) Color.White.copy(alpha = 0.4f) else Color.White.copy(alpha = 0.1f)
            val micCorner = 20.dp

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .scale(confScale)
                    .clip(RoundedCornerShape(micCorner))
                    .background(micBg, RectangleShape)
                    .border(2.dp, micBorder, RoundedCornerShape(micCorner))
                    .onGloballyPositioned(PositionRecorder(micCenter, 2)),
                contentAlignment = Alignment.Center
            ) {
                // The icon is dark only in light theme while not confirmed. On the accent fill or
                // in dark theme it is white.
                val micTint = if (!confirmState.value && !isDark) Color.Black.copy(alpha = 0.8f) else Color.White
                Icon(
                    painter = painterResource(R.drawable.ic_input_voice),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = micTint
                )
            }
        }
    }
}
