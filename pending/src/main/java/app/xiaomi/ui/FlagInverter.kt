/*
 * Writes the negation of the value captured at construction, not of the map's current entry, under
 * the captured key.
 */
package app.xiaomi.ui

class FlagInverter(private val flagMap: MutableMap<Int, Boolean>, private val key: Int, private val value: Boolean) : Function0<Unit> {
    override fun invoke() {
        flagMap[key] = !value
    }
}
