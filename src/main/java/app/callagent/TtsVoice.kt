package app.callagent

/**
 * TTS 音色
 */
data class TtsVoice(
    val id: String,
    val name: String,
    val gender: String,
    val category: String,
    val language: String,
)
