/*
 * Holds a bounds provider and a continuation, and builds a debug string from both.
 */
package app.auth3

class RequestInfo {
    @JvmField val boundsProvider: z.h_2
    @JvmField val continuation: de.k_2

    constructor(currentBounds: z.h_2, continuation: de.k_2) : super() {
        this.boundsProvider = currentBounds
        this.continuation = continuation
    }

    /**
     * Example: hash 0x1a2b with name load gives "Request@1a2b[load](currentBounds()=…,
     * continuation=…)". Without a name it gives "Request@1a2b(currentBounds()=…". Each call
     * invokes boundsProvider.
     */
    override fun toString(): String {
        val coroutineName = continuation.o.get(de.d0_2.l) as de.d0_2?
        val name = coroutineName?.k

        return "Request@" +
                hashCode().toString(16) +
                (if (name == null) "(" else "[$name](") +
                "currentBounds()=" +
                boundsProvider.invoke() +
                ", continuation=" +
                continuation +
                ')'
    }
}
