/*
 * Maps actionIndex to one no-argument step on the held NavController. The route strings must match
 * those registered by NavGraphRoutes, because navigate throws for a route that has no destination.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavInflater
import androidx.navigation.navOptions
import app.component.NavTransitions

/**
 * 按 actionIndex 分发的无参导航回调：创建 NavInflater、跳转到固定路由或回退。
 */
public class NavGraphActions(
    private val navController: NavController,
    private val actionIndex: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (actionIndex) {
        // Index 0 is the only branch that builds and returns an object, a new NavInflater made
        // from the controller's context and navigator provider, instead of navigating.
        0 -> NavInflater(navController.context, navController.navigatorProvider)
        2 -> navController.navigate("background_tasks")
        3 -> navController.navigate("settings")
        // The options come from the NavTransitions.popToChatRoute block, applied through the
        // navOptions builder.
        6 -> navController.navigate(
            "chat",
            navOptions(NavTransitions.popToChatRoute),
        )
        8 -> navController.navigate("settings/xiaomi_home/spec_config")
        9 -> navController.navigate("settings/xiaomi_home/device_filter")
        10 -> navController.navigate("settings/xiaomi_home/strategy_config")
        11 -> navController.navigate("settings/xiaomi_home/camera_config")
        12 -> navController.navigate("settings/xiaomi_home/country_region")
        13 -> navController.navigate("settings/xiaomi_home/spec_language")
        24 -> navController.navigate("settings/call")
        25 -> navController.navigate("settings/call/records")
        26 -> navController.navigate("settings/rn_apps")
        27 -> navController.navigate("agent_list")
        // 其余序号均为返回上一页。
        else -> {
            // The Boolean from navigateUp is dropped so this branch returns Unit; unlisted indices
            // such as 1, 4 or 14 end up here.
            navController.navigateUp()
            Unit
        }
    }
}
