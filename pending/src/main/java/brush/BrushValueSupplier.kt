/*
 * Supplies the style's alpha when ordinal is 0, otherwise the style itself.
 */
package brush

class BrushValueSupplier(private val style: BrushProperties, private val ordinal: Int): () -> Any {
    override fun invoke(): Any {
        when(ordinal) {
            0 -> return style.alpha
        }

        return style
    }
}
