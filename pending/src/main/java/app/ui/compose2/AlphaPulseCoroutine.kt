package app.ui.compose2

/** Variant 0 sets the value to 1 and animates it to 0; any other variant runs variant 0 within [t0_2.k]. */
class AlphaPulseCoroutine(
    val animatable: s.c_2,
    val variant: Int,
) : suspend (de.e0_2) -> Unit {
    override suspend operator fun invoke(scope: de.e0_2) {
        when (variant) {
            0 -> {
                animatable.e(1.0f)
                // The value is set to 1 first, so each run starts from 1 even if an earlier run
                // stopped partway.
                s.c_2.b(animatable, 0.0f, o1_2.a)
            }
            else -> {
                de.i0_2.F(t0_2.k, AlphaPulseCoroutine(animatable, 0))
            }
        }
    }
}
