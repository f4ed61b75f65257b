/*
 * Supplies shared do-nothing handlers for the onCancellation argument of
 * CancellableContinuation.resume in the Wi-Fi receivers. invoke ignores the Throwable it is given,
 * and each companion constant is a separate instance built with its own kind number.
 */
package app.wifi

class ExceptionIgnorer(
    private val kind: Int
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) = Unit

    companion object {
        @JvmField
        val KIND_0 = ExceptionIgnorer(0)

        @JvmField
        val SCAN_RESULTS = ExceptionIgnorer(1)

        @JvmField
        val SCAN_DENIED = ExceptionIgnorer(2)

        @JvmField
        val SCAN_FAILED = ExceptionIgnorer(3)

        @JvmField
        val KIND_4 = ExceptionIgnorer(4)

        @JvmField
        val SSID_CONNECTED = ExceptionIgnorer(5)

        @JvmField
        val KIND_6 = ExceptionIgnorer(6)

        @JvmField
        val RESULTS_READY = ExceptionIgnorer(7)

        @JvmField
        val RESULTS_DENIED = ExceptionIgnorer(8)
    }
}
