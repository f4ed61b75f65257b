/*
 * Dispatches a one-argument navigation callback on routeIndex. Indices 0 and 1 check saved
 * back-stack state for a destination, 2 launches a settings startup coroutine, 3 opens one call
 * record by id, and any other index registers every composable route on a NavGraphBuilder. Each
 * route string that NavGraphActions navigates to is registered here, so renaming a route means
 * changing both files. Each route's content hands rendering to SettingsNavLambda or
 * NavRouteLambdaAlt, selected by a number.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.component.NavRouteLambdaAlt
import app.component.SettingsNavLambda
import app.component.SettingsStartupCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 按 routeIndex 分发的单参导航回调；默认分支向 NavHost 注册全部页面路由。
 */
public class NavGraphRoutes(
    private val navController: NavController,
    private val routeIndex: Int,
) : Function1<Any?, Any?> {
    /**
     * The cast in each branch throws ClassCastException if argument is not the type that branch expects,
     * so routeIndex and the argument type must be paired correctly.
     */
    override fun invoke(argument: Any?): Any? = when (routeIndex) {
        // 目的地没有已保存的回退栈状态时返回 true。
        0, 1 -> {
            // A null saved state or a missing key makes the whole chain null, and null != true
            // gives true. For example, with saved IDs [5, 7] and destination.id 7, contains
            // returns true and the branch returns false.
            val destination = (argument as NavDestination)
            // backStackMap is private: its keys are what saveState() stores as backStackDestIds.
            navController.saveState()?.getIntArray("android-support-nav:controller:backStackDestIds")?.contains(destination.id) != true
        }
        2 -> {
            val enabled = argument as Boolean
            // MainScope runs on the main dispatcher, and launch returns at once, so the branch
            // yields Unit without waiting for run() to finish.
            MainScope().launch { SettingsStartupCoroutine(navController, enabled, 0).run() }
            Unit
        }
        3 -> {
            val recordId = argument as String
            // The id fills the {recordId} placeholder registered below, e.g. "42" gives
            // "settings/call/records/42".
            navController.navigate("settings/call/records/$recordId")
            Unit
        }
        else -> {
            // Each content block builds a new helper and calls it with the AnimatedContentScope
            // receiver and the NavBackStackEntry. SettingsNavLambda receives every number from 0
            // to 28 exactly once across these routes, so a new route needs a number not yet used.
            val builder = argument as NavGraphBuilder
            builder.composable("chat", content = { SettingsNavLambda(navController, 10)(this, it) })
            builder.composable(
                "background_tasks",
                content = { SettingsNavLambda(navController, 18)(this, it) },
            )
            builder.composable("settings", content = { SettingsNavLambda(navController, 24)(this, it) })
            builder.composable(
                "settings/account",
                content = { SettingsNavLambda(navController, 25)(this, it) },
            )
            builder.composable(
                "settings/debug",
                content = { SettingsNavLambda(navController, 26)(this, it) },
            )
            builder.composable(
                "settings/llm",
                content = { SettingsNavLambda(navController, 27)(this, it) },
            )
            builder.composable(
                "settings/prompt",
                content = { SettingsNavLambda(navController, 28)(this, it) },
            )
            // Only this route and settings/agents use NavRouteLambdaAlt, with numbers 1 and 0.
            builder.composable(
                "settings/mcp",
                content = { NavRouteLambdaAlt(navController, 1)(this, it) },
            )
            builder.composable(
                "settings/agents",
                content = { NavRouteLambdaAlt(navController, 0)(this, it) },
            )
            builder.composable(
                "settings/tools",
                content = { SettingsNavLambda(navController, 0)(this, it) },
            )
            builder.composable(
                "settings/rn_apps",
                content = { SettingsNavLambda(navController, 1)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home",
                content = { SettingsNavLambda(navController, 2)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home/spec_config",
                content = { SettingsNavLambda(navController, 3)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home/device_filter",
                content = { SettingsNavLambda(navController, 4)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home/strategy_config",
                content = { SettingsNavLambda(navController, 5)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home/camera_config",
                content = { SettingsNavLambda(navController, 6)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home/country_region",
                content = { SettingsNavLambda(navController, 7)(this, it) },
            )
            builder.composable(
                "settings/xiaomi_home/spec_language",
                content = { SettingsNavLambda(navController, 8)(this, it) },
            )
            builder.composable(
                "settings/voice",
                content = { SettingsNavLambda(navController, 11)(this, it) },
            )
            builder.composable(
                "settings/credentials",
                content = { SettingsNavLambda(navController, 9)(this, it) },
            )
            builder.composable(
                "settings/lab",
                content = { SettingsNavLambda(navController, 12)(this, it) },
            )
            builder.composable(
                "agent_list",
                content = { SettingsNavLambda(navController, 13)(this, it) },
            )
            builder.composable(
                "settings/call",
                content = { SettingsNavLambda(navController, 14)(this, it) },
            )
            builder.composable(
                "settings/call/records",
                content = { SettingsNavLambda(navController, 15)(this, it) },
            )
            // recordId has no navArgument entry, so it is taken as a string read from the path
            // segment.
            builder.composable(
                "settings/call/records/{recordId}",
                content = { SettingsNavLambda(navController, 16)(this, it) },
            )

            // Every argument is a string.
            val agentIdArgument = navArgument("agentId") { type = NavType.StringType }
            // The path arguments are required and agentName is optional: "agent_chat/a1/c9"
            // matches with agentName null, and "agent_chat/a1/c9?agentName=Helper" supplies
            // "Helper".
            val conversationIdArgument = navArgument("conversationId") { type = NavType.StringType }
            // agentName 为可选查询参数：可为空且带默认值。
            val agentNameArgument = navArgument("agentName") {
                type = NavType.StringType
                // The null default needs nullable = true, because a NavArgument rejects a null
                // default on a type that is not nullable.
                nullable = true
                defaultValue = null
            }
            builder.composable(
                "agent_chat/{agentId}/{conversationId}?agentName={agentName}",
                listOf(agentIdArgument, conversationIdArgument, agentNameArgument),
                content = { SettingsNavLambda(navController, 17)(this, it) },
            )

            val moduleNameArgument = navArgument("moduleName") { type = NavType.StringType }
            // bundlePath 为可选查询参数：可为空且带默认值。
            val bundlePathArgument = navArgument("bundlePath") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            // "rn_preview/main" matches with bundlePath null, while a bundlePath query sets it.
            builder.composable(
                "rn_preview/{moduleName}?bundlePath={bundlePath}",
                listOf(moduleNameArgument, bundlePathArgument),
                content = { SettingsNavLambda(navController, 19)(this, it) },
            )

            builder.composable(
                "settings/privacy",
                content = { SettingsNavLambda(navController, 20)(this, it) },
            )
            builder.composable(
                "settings/privacy/permissions",
                content = { SettingsNavLambda(navController, 21)(this, it) },
            )
            builder.composable(
                "settings/privacy/withdraw",
                content = { SettingsNavLambda(navController, 22)(this, it) },
            )
            builder.composable(
                "settings/about_osbot",
                content = { SettingsNavLambda(navController, 23)(this, it) },
            )
            // Registration builds the graph in place, so this branch returns only Unit.
            Unit
        }
    }
}
