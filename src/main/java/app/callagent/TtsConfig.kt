package app.callagent

/**
 * TTS 配置
 */
data class TtsConfig(
    val speaker: String,
    val format: String = "pcm",
    val sampleRate: Int = 24000,
    val speechRate: Int = 0,
    val pitchRate: Int = 0,
)
