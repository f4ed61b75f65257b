/*
 * Orders strings for use as a Comparator, ignoring the first four characters, so strings of four
 * or fewer characters differ only by length.
 */
package app.security

// Compares strings by their characters after the first four, then by length.
class StringSuffixComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val n = 4
        val minLen = minOf(a.length, b.length)
        var i = n
        while (i < minLen) {
            val ca = a[i]
            val cb = b[i]
            if (ca != cb) {
                // Example: "zzzzA" against "aaaaB" gives -1, because 'A' < 'B', even though their
                // leading characters sort the other way.
                return if (ca.compareTo(cb) < 0) -1 else 1
            }
            i++
        }
        val lenA = a.length
        val lenB = b.length
        // Reached when all compared characters match: "abcdef" against "wxyzefg" gives -1 because
        // 6 < 7.
        return when {
            lenA == lenB -> 0
            lenA < lenB -> -1
            else -> 1
        }
    }
}
