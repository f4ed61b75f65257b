/*
 * Update state that holds the path to the APK file.
 */
package app.update2

data class Ready(
    val apkPath: String
) : UpdateState()
