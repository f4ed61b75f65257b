package app.update2

/**
 * Where the update check stands: idle, checking, up to date, an update available or ready to
 * install, or failed.
 */
sealed class UpdateState

object Idle : UpdateState()

object Checking : UpdateState()

object UpToDate : UpdateState()

/**
 * How often the app looks for updates. Each interval reads its own channel of the OTA endpoint:
 * the daily channel is the endpoint itself, the weekly channel the endpoint with "-weekly".
 */
enum class RepeatInterval(val endpointSuffix: String) {
    DAILY(""),
    WEEKLY("-weekly")
}

/** The offered APK is being downloaded; progress runs from 0 to 100. */
data class Downloading(val progress: Int) : UpdateState()

/** The APK is being written to an install session. */
object Installing : UpdateState()

/** The install session reported success. */
object InstallSuccess : UpdateState()
