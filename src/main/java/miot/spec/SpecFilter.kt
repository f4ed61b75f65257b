package miot.spec

import android.content.Context

/**
 * The parser's filter: while [rules] holds a [FilterRules], services and members whose SPEC has no
 * need_filter flag are marked by it.
 */
class SpecFilter {
    var context: Context? = null
    var cache: MutableMap<String, Any?>? = null
    var rules: Any? = null
}
