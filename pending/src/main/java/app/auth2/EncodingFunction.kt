package app.auth2

import java.net.HttpCookie

class EncodingFunction private constructor(
    private val kind: Int,
) : (Any?) -> Any? {

    companion object {
        @JvmField val hexLower = EncodingFunction(0) // byte -> lowercase hex string
        @JvmField val jsonConfig = EncodingFunction(1) // Json builder configuration
        @JvmField val entryToJson = EncodingFunction(2) // map entry -> "key":"value" string
        @JvmField val cookieToString = EncodingFunction(3) // HttpCookie -> name=value string
        @JvmField val stripDashes = EncodingFunction(4) // string -> dash-removed string
        @JvmField val hexUpper = EncodingFunction(5) // byte -> uppercase hex string
        @JvmField val hexUpperDefault = EncodingFunction(6) // byte -> uppercase hex string
    }

    /**
     * Each kind casts its argument to a fixed type, so a wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // toByte keeps the low 8 bits, so 255 gives "ff" and 10 gives "0a".
        0 -> String.format("%02x", (p1 as Number).toByte())
        1 -> {
            (p1 as te.g_2).c = true
            // The result is Unit; only the assignment matters.
            Unit
        }

        2 -> (p1 as Map.Entry<String, String>).let {
            "\"${it.key}\":\"${it.value}\""
        }

        3 -> (p1 as HttpCookie).let {
            "${it.name}=${it.value}"
        }

        4 -> (p1 as String).replace("-", "")
        // Kinds 5 and 6 (through else) give the same output, e.g. 10 gives "0A".
        5 -> String.format("%02X", (p1 as Number).toByte())
        else -> String.format("%02X", (p1 as Number).toByte())
    }
}
