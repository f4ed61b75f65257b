/*
 * Turns a fixed integer index into one navigation step on the given NavController, so a screen can
 * take it as a plain () -> Unit callback. Most indices push a settings route, while 0, 1 and every
 * unlisted index pop the back stack.
 */
package app.component

import androidx.navigation.NavController

class SettingsNavAction(
    private val navigator: NavController,
    private val index: Int,
) : () -> Unit {
    override operator fun invoke() {
         // The index is matched on each call, not at construction. For example, index 24 pushes
         // "settings/llm", while 26 has no branch, falls to else and pops just like 0 and 1.
         when (index) {
            0 -> navigator.navigateUp()
            1 -> navigator.navigateUp()
            17 -> navigator.navigate("settings/privacy/permissions")
            18 -> navigator.navigate("settings/privacy/withdraw")
            7 -> navigator.navigate("settings/account")
            24 -> navigator.navigate("settings/llm")
            25 -> navigator.navigate("settings/prompt")
            8 -> navigator.navigate("settings/debug")
            3 -> navigator.navigate("settings/lab")
            4 -> navigator.navigate("settings/privacy")
            13 -> navigator.navigate("settings/voice")
            14 -> navigator.navigate("settings/credentials")
            11 -> navigator.navigate("settings/tools")
            12 -> navigator.navigate("settings/xiaomi_home")
            10 -> navigator.navigate("settings/agents")
            9 -> navigator.navigate("settings/mcp")
            5 -> navigator.navigate("settings/about_osbot")
            else -> navigator.navigateUp()
        }
    }
}
