package app.subagent

import kotlinx.serialization.json.JsonBuilder

class JsonConfigurer private constructor(private val variant: Int) : Function1<JsonBuilder, Unit> {
    companion object {
        val STRICT = JsonConfigurer(0)
        val DEFAULT = JsonConfigurer(1)
    }

    override fun invoke(builder: JsonBuilder) {
        when (this.variant) {
            // STRICT sets encodeDefaults as well as the flags that every other variant sets.
            0 -> {
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.prettyPrint = true
                builder.encodeDefaults = true
            }
            else -> {
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.prettyPrint = true
            }
        }
    }
}
