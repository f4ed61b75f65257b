package app.background

import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class JsonTextMapper(val kind: Int) : (Any?) -> Any? {

    /**
     * Executes the mapping based on [kind].
     *
     * @param value The value to transform. Cast appropriately based on [kind].
     * @return When kind=0, configures the JSON builder and returns Unit.
     *   When kind=1, returns the extracted text from a text content block,
     *   or the raw JSON string for other block types.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val builder = value as JsonBuilder

            // Lenient parsing accepts loosely formatted JSON, unknown keys are skipped, and
            // default values are written out.
            builder.isLenient = true
            builder.ignoreUnknownKeys = true
            builder.encodeDefaults = true

            Unit
        }
        else -> {
            // jsonObject throws IllegalArgumentException when the element is not a JSON object.
            val obj = (value as JsonElement).jsonObject
            // A missing or non-text "type" means the block is not text.
            val isText = obj["type"]?.jsonPrimitive?.content == "text"

            // A text block without "text" yields "", while {"type":"image","url":"x"} yields that
            // JSON string.
            if (isText) obj["text"]?.jsonPrimitive?.content ?: ""
            else obj.toString()
        }
    }

    companion object {
        /** Configures a lenient Json builder. */
        @JvmField
        val JSON_CONFIG = JsonTextMapper(0)

        /**
         * Extracts text content from a JSON content block.
         * Returns the "text" field for text type blocks, raw JSON otherwise.
         */
        @JvmField
        val TEXT_EXTRACTOR = JsonTextMapper(1)
    }
}
