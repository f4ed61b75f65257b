/*
 * Plain value holder for an app's name, description, enabled flag and creation time.
 */
package app.rn

data class RNApp(
    val name: String,
    val description: String,
    val enabled: Boolean,
    val createdAt: Long
)
