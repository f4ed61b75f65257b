package app.callagent

/** What VolcTtsEngine2 reports for one session: audio chunks, the end, or an error text. */
interface SpeechCallback {
    fun onAudio(data: ByteArray)
    fun onFinished()
    fun onError(message: String)
}
