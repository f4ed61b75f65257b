/*
 * Pairs a permission string with a callback that receives a Boolean result.
 */
package app.chat.state


data class PermissionRequestState(
    val permission: String,
    val onResult: (Boolean) -> Unit
)
