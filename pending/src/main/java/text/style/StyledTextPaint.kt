/*
 * Keeps an anti-aliased text paint in step with text styling values. The draw style, shadow and
 * decoration setters ignore null and any value equal to the last one applied, and otherwise write
 * the matching paint settings. The last applied values are cached in fields, so these setters can
 * run on every style pass without redoing paint work. Fill, stroke and shader settings go through
 * paintDelegate, while shadow and decoration use the TextPaint methods directly.
 */
package text.style

import android.graphics.Paint
import android.text.TextPaint
import brush.TextDecoration
import drawing.DrawStyle
import drawing.Fill
import drawing.Stroke
import geometry.Offset
import geometry.Size
import graphics.Brush
import graphics.ColorConstants
import graphics.ColorConverter
import graphics.PaintDelegate
import graphics.PaintingStyle
import graphics.ShaderBrush
import graphics.Shadow
import graphics.SolidColor

/**
 * A [TextPaint] with helper methods for styling.
 */
internal class StyledTextPaint(density: Float) : TextPaint(Paint.ANTI_ALIAS_FLAG) {
    init {
        this.density = density
    }

    val paintDelegate = PaintDelegate(this)

    internal var drawStyle: DrawStyle? = null
        private set

    /**
     * Null leaves the current style in place rather than resetting it. Switching to Fill changes
     * only the painting style, so the stroke width, join, cap and path effect from an earlier
     * Stroke stay on the paint.
     */
    internal fun setDrawStyle(drawStyle: DrawStyle?) {
        if (drawStyle == null || (this.drawStyle == drawStyle)) return
        this.drawStyle = drawStyle

        when (drawStyle) {
            Fill -> paintDelegate.style = PaintingStyle.Fill
            is Stroke -> paintDelegate.apply {
                style = PaintingStyle.Stroke
                strokeWidth = drawStyle.width
                internalPaint.strokeMiter = drawStyle.miter
                strokeJoin = drawStyle.join
                strokeCap = drawStyle.cap
                // The stroke's path effect is applied, or cleared when it has none.
                pathEffect = drawStyle.pathEffect
            }
        }
    }

    internal var shadow: Shadow = Shadow.None
        private set

    internal fun setShadow(shadow: Shadow?) {
        if (shadow == null || (this.shadow == shadow)) return

        this.shadow = shadow
        if (shadow == Shadow.None) {
            clearShadowLayer()
        } else {
            // Android removes the shadow layer when the radius is 0, so a zero blur is replaced by
            // Float.MIN_VALUE to keep a sharp shadow drawn.
            setShadowLayer(
                if (this.shadow.blurRadius == 0f) {
                    // Substitute the smallest positive radius for zero.
                    Float.MIN_VALUE
                } else {
                    shadow.blurRadius
                },
                Offset.getX(shadow.offset),
                Offset.getY(shadow.offset),
                ColorConverter.toArgb(shadow.color)
            )
        }
    }

    private var textDecoration: TextDecoration = TextDecoration.None

    internal fun setTextDecoration(textDecoration: TextDecoration?) {
        if (textDecoration == null || (this.textDecoration == textDecoration)) return
        
        // Both flags are derived from the stored mask. For example, mask 3 turns on underline and
        // strike-through, mask 2 turns on only strike-through, and mask 0 clears both.
        this.textDecoration = textDecoration
        // Bit 0 of the mask marks underline, bit 1 line-through.
        this.isUnderlineText = (this.textDecoration.mask or 1) == this.textDecoration.mask
        this.isStrikeThruText = (this.textDecoration.mask or 2) == this.textDecoration.mask
    }

    /**
     * A NaN alpha keeps the paint's current alpha, so a paint alpha of 128 becomes about 0.5.
     * Other alphas are clamped to 0..1, so 1.5 is applied as 1. An unspecified solid color, or a
     * shader brush with an unspecified size, leaves the paint untouched. Null clears only the
     * shader, and other brush types do nothing.
     */
    internal fun applyBrush(p: Brush?, size: Long, alpha: Float) {
        when (p) {
            is SolidColor -> {
                if (p.value != ColorConstants.Unspecified)
                    p.applyTo(
                        if (alpha.isNaN()) paintDelegate.internalPaint.alpha / 255f else alpha.coerceIn(0f, 1f),
                        size,
                        paintDelegate
                    )
            }
            is ShaderBrush -> {
                if (size != Size.Unspecified) p.applyTo(
                    if (alpha.isNaN()) paintDelegate.internalPaint.alpha / 255f else alpha.coerceIn(0f, 1f),
                    size,
                    paintDelegate
                )
            }
            null -> {
                paintDelegate.shader = null
            }
        }
    }
}
