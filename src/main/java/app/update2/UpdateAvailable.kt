/*
 * Update state that wraps the VersionInfo of an offered update.
 */
package app.update2

import com.lorlarix.osbot.ota.model.VersionInfo

data class UpdateAvailable(
    val versionInfo: VersionInfo
) : UpdateState()
