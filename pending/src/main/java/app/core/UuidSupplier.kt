package app.core

import java.util.UUID

/** Shared no-argument suppliers: a random UUID string, or null. */
class UuidSupplier(
    val kind: Int,
) : () -> Any? {

    /**
     * Kind 0 returns a new random UUID string on each call; every other kind returns null.
     */
    override fun invoke(): Any? {
        when (kind) {
        0 -> return UUID.randomUUID().toString()
        else -> return null
        }
    }

    companion object {
        @JvmField
        val uuidSupplier = UuidSupplier(0) // java.util.UUID.randomUUID().toString()
        @JvmField
        val nullSupplierA = UuidSupplier(1) // null
        @JvmField
        val nullSupplierB = UuidSupplier(2) // null
    }
}
