package agent

import kotlin.jvm.internal.Lambda
import te.g_2

/**
 * Json builder block that switches on two of the builder's flags.
 */
class JsonSettingsConfigurer(arity: Int) : Lambda<Unit>(arity), (g_2) -> Unit {
    override fun invoke(builder: g_2) {
        builder.c = true
        builder.d = true
    }
    companion object {
        /**
         * This is a shared instance whose arity of 1 matches the single builder parameter.
         */
        val JSON_SETTINGS = JsonSettingsConfigurer(1)
    }

}
