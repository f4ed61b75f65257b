/*
 * Json builder action that makes decoding skip keys with no matching property.
 */
package app.tools3

import kotlinx.serialization.json.JsonBuilder

object ToolHeatJsonConfigurer : Function1<JsonBuilder, Unit> {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
