/*
 * Measures one child with the incoming constraints, then reports its width unchanged and its
 * height limited to minWidth.
 */
package app.chat.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import app.draw.PlacementLambda

/** Layout that caps the measured height at [minWidth]. */
internal class MinWidthLayout(private val minWidth: Int) : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    override fun invoke(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        val width = placeable.width
        // Keeps the smaller value: height 40 with minWidth 30 gives 30, height 20 gives 20, and
        // equal values give minWidth.
        val height = placeable.height.takeIf { minWidth > it } ?: minWidth
        return scope.layout(width, height, emptyMap(), PlacementLambda(placeable, 7))
    }
}
