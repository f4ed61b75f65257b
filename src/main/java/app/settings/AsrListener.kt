package app.settings

/** Receives one recognition session's events from [VolcAsrEngine]. */
interface AsrListener {
    fun onReady()
    fun onPartial(text: String)
    fun onResult(result: AsrResult)
    fun onError(error: AsrError)
}
