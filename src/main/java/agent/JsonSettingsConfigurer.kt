package agent

import kotlin.jvm.internal.Lambda
import kotlinx.serialization.json.JsonBuilder

/**
 * Json builder block that switches on two of the builder's flags.
 */
class JsonSettingsConfigurer(arity: Int) : Lambda<Unit>(arity), (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
    }
    companion object {
        /**
         * This is a shared instance whose arity of 1 matches the single builder parameter.
         */
        val JSON_SETTINGS = JsonSettingsConfigurer(1)
    }

}
