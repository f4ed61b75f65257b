package app.subagent

import kotlinx.serialization.json.JsonBuilder

class JsonConfigurer private constructor(private val variant: Int) : Function1<JsonBuilder, Unit> {
    companion object {
        val STRICT = JsonConfigurer(0)
        val DEFAULT = JsonConfigurer(1)
    }

    override fun invoke(builder: JsonBuilder) {
        when (this.variant) {
            // STRICT sets a as well as the c, d and f flags that every other variant sets.
            0 -> {
                builder.c = true
                builder.d = true
                builder.f = true
                builder.a = true
            }
            else -> {
                builder.c = true
                builder.d = true
                builder.f = true
            }
        }
    }
}
