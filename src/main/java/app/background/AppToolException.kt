/*
 * Exception whose errorType is fixed by the constructor used: 2 for the message-and-flag form, 3
 * for a wrapped cause.
 */
package app.background

/**
 * Exception whose variant is chosen by [errorType].
 *
 * Type 4 records no stack trace.
 */
open class AppToolException : Exception {

    val errorType: Int

    /**
     * For type 4 writableStackTrace is false, so no trace is captured at construction.
     */
    constructor(message: String?, errorType: Int = 0) : super(message, null, true, errorType != 4) {
        this.errorType = errorType
    }

    constructor(message: String?, flag: Boolean) : super(message) {
        errorType = 2
    }

    constructor(cause: Throwable?) : super(cause) {
        errorType = 3
    }

    /**
     * Type 4 returns itself without recording any frames.
     */
    override fun fillInStackTrace(): Throwable = when (errorType) {
        4 -> synchronized(this) { this }
        else -> super.fillInStackTrace()
    }
}
