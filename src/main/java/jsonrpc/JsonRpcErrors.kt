package jsonrpc

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The text of a JSON-RPC error object: its message (with the code), or the raw element. */
fun kotlinx.serialization.json.JsonElement.message(): String {
    val obj = this as? JsonObject ?: return toString()
    val text = (obj["message"] as? JsonPrimitive)?.contentOrNull ?: return toString()
    return obj["code"]?.let { "$text (code $it)" } ?: text
}
