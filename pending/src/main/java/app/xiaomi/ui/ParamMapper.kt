package app.xiaomi.ui

import app.chat.ui.ComposeUtils
import java.net.URLEncoder

/**
 * Single-argument mappers chosen by kind: 0 and 3 take a string and yield
 * Unit, 1 URL-encodes a map entry as `key=value`, 2 formats a byte as two
 * hex digits.
 */
internal class ParamMapper(private val kind: Int) : (Any?) -> Any {
    /**
     * Kind 2 keeps only the low eight bits, so 0x1AB gives "ab".
     */
    override fun invoke(it: Any?): Any =
            when (kind) {
                0, 3 -> {
                    // A non-string argument throws ClassCastException.
                    it as String
                    Unit
                }
                // Key "q" with value "a b" gives "q=a+b", since URLEncoder turns a space into "+".
                1 -> (it as MutableMap.MutableEntry<String, String>).let { e ->
                    ComposeUtils.concat3(
                        URLEncoder.encode(e.key, "UTF-8"),
                        "=",
                        URLEncoder.encode(e.value, "UTF-8")
                    )
                }
                else -> "%02x".format((it as Number).toByte())
            }

    companion object {
        val UNIT_ZERO = ParamMapper(0)
        val QUERY_ENCODER = ParamMapper(1)
        val HEX_FORMATTER = ParamMapper(2)
        val ALT_UNIT = ParamMapper(3)
    }
}
