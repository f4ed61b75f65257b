/*
 * One-argument placement callback: kind picks how placeable is put at offset zero within the
 * PlacingScope passed to invoke. Most kinds call placeRelative or place, kind 11 places with a
 * layer, kinds 6 and 7 place directly without reading the scope, and kind 14 computes a mirrored
 * position itself for right-to-left layouts. Every branch returns UnitValue.
 */
package app.draw

import core.UnitValue
import functions.OneArgFunction
import kotlin.jvm.internal.Lambda
import layout.PlacedItem
import layout.PlacingScope
import packing.IntPacking
import unit.Direction
import unit.IntOffsets

/** Places [placeable] at the origin in the way selected by [kind]. */
class PlacementLambda(
    val placeable: PlacedItem,
    val kind: Int
) : Lambda<Any?>(1), OneArgFunction {

    /**
     * Negative kinds and kinds of 15 and above share the placeRelative call; kinds that make the
     * same call behave the same.
     */
    override fun invoke(scope: Any?): Any? {
        when (kind) {
            0 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            1 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            2 -> {
                PlacingScope.place(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            3 -> {
                PlacingScope.place(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            4 -> {
                PlacingScope.place(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            5 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            6 -> {
                // The scope argument is not read for kinds 6 and 7, so these work with any
                // argument, null included.
                PlacingScope.placeDirect(placeable, 0, 0, 0.0f)
                return UnitValue.INSTANCE
            }
            7 -> {
                PlacingScope.placeDirect(placeable, 0, 0, 0.0f)
                return UnitValue.INSTANCE
            }
            8 -> {
                PlacingScope.place(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            9 -> {
                PlacingScope.place(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            10 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            11 -> {
                // Same origin as kind 0, but placed through placeRelativeWithLayer.
                PlacingScope.placeRelativeWithLayer(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            12 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            13 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            14 -> {
                val placingScope = scope as PlacingScope
                // Packed offsets keep x in the high 32 bits and y in the low 32 bits, as the
                // unpacking below shows.
                val offset = IntOffsets.DEFAULT
                val direction = placingScope.layoutDirection
                val ltr = Direction.Ltr
                val item = placeable
                // Mirror the x position for right-to-left layouts.
                if (direction != ltr && placingScope.parentWidth != 0) {
                    // Example: parent width 300, item width 100 and an offset x of 10 give a
                    // mirrored x of 190; a parent width of 0 skips mirroring.
                    val mirrored = IntPacking.pack(
                        placingScope.parentWidth - item.width - (offset shr 32).toInt(),
                        (offset and 0xffffffffL).toInt()
                    )
                    val itemOffset = item.apparentOffset
                    // The item's apparentOffset is added to each component before placeAt.
                    item.placeAt(
                        IntPacking.pack(
                            (mirrored shr 32).toInt() + (itemOffset shr 32).toInt(),
                            (mirrored and 0xffffffffL).toInt() + (itemOffset and 0xffffffffL).toInt()
                        ), 0.0f, null
                    )
                } else {
                    // Left-to-right layouts and a zero parent width use the offset unmirrored.
                    val itemOffset = item.apparentOffset
                    item.placeAt(
                        IntPacking.pack(
                            (offset shr 32).toInt() + (itemOffset shr 32).toInt(),
                            (offset and 0xffffffffL).toInt() + (itemOffset and 0xffffffffL).toInt()
                        ), 0.0f, null
                    )
                }
                return UnitValue.INSTANCE
            }
            15 -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
            else -> {
                PlacingScope.placeRelative(scope as PlacingScope, placeable, 0, 0)
                return UnitValue.INSTANCE
            }
        }
    }
}
