/*
 * Holds four values that together decide one layout step and measures a single child through h.
 * Two elements are equal, and hash alike, only when all four fields match. h reports a height no
 * larger than the constraints allow and passes placement to x0_2 along with the placeable and that
 * height.
 */
package app.ui.compose2

import r1.i0_2
import r1.j0_2
import r1.g0
import r1.t_2

class VerticalScrollLayoutModifier : t_2 {
    public final val scrollerPosition: d2_2
    public final val cursorOffset: Int
    public final val transformedText: h2.c0_2
    public final val textLayoutResultProvider: b0_2

    public constructor(
        scrollerPosition: d2_2,
        cursorOffset: Int,
        transformedText: h2.c0_2,
        textLayoutResultProvider: b0_2,
    ) {
        this.scrollerPosition = scrollerPosition
        this.cursorOffset = cursorOffset
        this.transformedText = transformedText
        this.textLayoutResultProvider = textLayoutResultProvider
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other as? VerticalScrollLayoutModifier)?.let { otherElement ->
            scrollerPosition == otherElement.scrollerPosition
                && cursorOffset == otherElement.cursorOffset
                && transformedText == otherElement.transformedText
                && textLayoutResultProvider == otherElement.textLayoutResultProvider
        } ?: false
    }

    /**
     * Folds the field hashes in declaration order with multiplier 31, with cursorOffset added
     * through a7.b_2.y, so elements equal under equals produce the same hash as long as the
     * fields' own hashes agree.
     */
    public override fun hashCode(): Int {
        val result = scrollerPosition.hashCode() * 31
        val withOffset = a7.b_2.y(cursorOffset, result, 31)
        val withText = (transformedText.hashCode() + withOffset) * 31
        return textLayoutResultProvider.hashCode() + withText
    }

    public override fun toString(): String {
        return "VerticalScrollLayoutModifier(scrollerPosition=" +
            scrollerPosition +
            ", cursorOffset=" +
            cursorOffset +
            ", transformedText=" +
            transformedText +
            ", textLayoutResultProvider=" +
            textLayoutResultProvider +
            ")"
    }

    public override fun h(measureScope: j0_2, measure: g0, constraints: Long): i0_2 {
        // Measure with unbounded height, then clamp the reported height to the constraints
        val placeable = measure.t(n2.a_2.a(0, 0, 0, Int.MAX_VALUE, 7, constraints))
        // For a child whose measured l is 900 under constraints where n2.a_2.g gives 600, height
        // is 600, while a child of 400 keeps 400; width is not clamped.
        val height = Math.min(placeable.l, n2.a_2.g(constraints))
        val width = placeable.k
        return measureScope.x(width, height, fd.v_2.k, x0_2(measureScope, this, placeable, height, 1))
    }
}
