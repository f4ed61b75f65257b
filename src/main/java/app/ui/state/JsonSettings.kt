/*
 * Configures a JSON builder to skip unknown keys, parse leniently and coerce unsuitable input
 * values to defaults.
 */
package app.ui.state

import kotlinx.serialization.json.JsonBuilder

class JsonSettings : Function1<JsonBuilder, Unit> {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
        builder.coerceInputValues = true
    }

    companion object {
        val DEFAULT: JsonSettings = JsonSettings()
    }
}
