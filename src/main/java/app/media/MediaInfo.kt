package app.media

/**
 * 媒体信息
 */
data class MediaInfo(
    val packageName: String,
    val appName: String,
    val title: String?,
    val artist: String?,
    val album: String?,
    val isPlaying: Boolean,
    val position: Long,
    val duration: Long,
    val playbackSpeed: Float
)
