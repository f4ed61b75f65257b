/*
 * Describes one action; toolArgs, when present, must be a JSON object.
 */
package app.login.coroutine

data class ActionItemDisplay(val description: String, val toolName: String?, val toolArgs: String?)
