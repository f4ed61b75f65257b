/*
 * Wraps a shader brush and an opacity as brush properties whose color is always unspecified;
 * equality and hashing use only the brush and the alpha.
 */
package brush

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush

class BrushStyle(override val brush: ShaderBrush, override val alpha: Float): BrushProperties {
    override val color: Color
        get() = Color.Unspecified


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as BrushStyle

        if (brush != other.brush) return false
        // Unlike ==, compareTo treats two NaN alphas as equal and tells 0.0 from -0.0, which keeps
        // equals consistent with alpha.hashCode().
        if (alpha.compareTo(other.alpha) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = brush.hashCode()
        result = 31 * result + alpha.hashCode()
        return result
    }

    override fun toString(): String {
        return "BrushStyle(value=$brush, alpha=$alpha)"
    }
}
