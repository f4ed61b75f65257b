/*
 * Holds a pin set and an optional chain cleaner, and compares instances by both values. The shared
 * DEFAULT has an empty set and no cleaner, so calling check on it returns without throwing.
 */
package app.security

class CertificatePinner(
    val pins: Set<Any>,
    val chainCleaner: CertificateChainCleaner?
) {
    // No pin entry type is supported, so any configured pin fails the check.
    fun check(hostname: String, callback: () -> Any?) {
        for (obj in pins) {
            obj.javaClass
            throw ClassCastException()
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is CertificatePinner && other.pins == pins && other.chainCleaner == chainCleaner
    }

    override fun hashCode(): Int {
        // Combines the same two values that equals compares, so equal pinners hash alike; a null
        // cleaner adds 0.
        return (pins.hashCode() + 1517) * 41 + (chainCleaner?.hashCode() ?: 0)
    }

    companion object {
        val DEFAULT = CertificatePinner(ArrayList<Any>().toSet(), null)
    }
}
