package app.calls

/**
 * Use the shared mapper0 to mapper4 instances below rather than building new ones.
 */
internal class ValueMapper(private val index: Int) : Function1<Any?, Any?> {
    override fun invoke(v: Any?): Any? {
        return when (index) {
            0 -> {
                val a = (v as d1.c_2).a
                // If the check fails, the result is the unspecified vector instead of a new s.m_2.
                if (u9.a_2.t(a)) {
                    s.m_2(d1.c_2.d(a), d1.c_2.e(a))
                } else {
                    SelectionAnimationDefaults.unspecifiedVector
                }
            }
            1 -> {
                val m = v as s.m_2
                val d = u9.a_2.d(m.a, m.b)
                d1.c_2(d)
            }
            // Indexes 2 and 4 only check the cast and return Unit; a wrong type throws
            // ClassCastException.
            2 -> {
                val selection = v as Selection
                Unit
            }
            3 -> {
                // Any Number is accepted; toLong drops a fraction, so 2.9 becomes 2.
                val longValue = (v as Number).toLong()
                PackedValue(longValue)
            }
            else -> {
                val v = v as h2.v_2
                Unit
            }
        }
    }

    companion object {
        @JvmField
        val mapper0: ValueMapper = ValueMapper(0)

        @JvmField
        val mapper1: ValueMapper = ValueMapper(1)

        @JvmField
        val mapper2: ValueMapper = ValueMapper(2)

        @JvmField
        val mapper3: ValueMapper = ValueMapper(3)

        @JvmField
        val mapper4: ValueMapper = ValueMapper(4)
    }
}
