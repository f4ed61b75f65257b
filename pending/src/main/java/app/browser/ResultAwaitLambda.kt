package app.browser

internal class ResultAwaitLambda(
    private val mode: Int,
    private val request: CredentialRequest
) {
    // Mode 0 waits for the result; any other mode sends an empty result.
    suspend operator fun invoke(): Any? = when (mode) {
        0 -> request.resultChannel.receive()
        else -> request.resultChannel.send(null)
    }
}
