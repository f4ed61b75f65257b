package app.navigation

import app.component.NavRouteLambdaAlt
import app.component.SettingsNavLambda
import app.component.SettingsStartupCoroutine
import app.coroutine.ArgumentBuilderHolder
import app.listener.addRouteToGraph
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
     * The cast in each branch throws ClassCastException if p1 is not the type that branch expects,
     * so routeIndex and the argument type must be paired correctly.
     */
    override fun invoke(p1: Any?): Any? = when (routeIndex) {
        // 目的地没有已保存的回退栈状态时返回 true。
        0, 1 -> {
            val destination = (p1 as NavDestination)
            !navController.backStackMap.containsKey(destination.id)
        }
        2 -> {
            val enabled = p1 as Boolean
            // The coroutine is launched on a fresh MainScope and invoke returns Unit at once,
            // before the startup work finishes.
            MainScope().launch(block = SettingsStartupCoroutine(navController, enabled, null, 0))
            Unit
        }
        3 -> {
            val recordId = p1 as String
            // recordId fills the single {recordId} path segment registered below, so it must not
            // contain '/', or the route will not match; e.g. "42" gives
            // "settings/call/records/42".
            navController.navigate("settings/call/records/$recordId")
            Unit
        }
        else -> {
            // Every route string here must match, character for character, the strings passed to
            // navigate() in this file and in NavGraphActions, or navigation to that page fails.
            val builder = p1 as NavGraphBuilder
            builder.addRouteToGraph("chat", content = u0.a_2(SettingsNavLambda(navController, 10), true, -1229580267))
            builder.addRouteToGraph(
                "background_tasks",
                content = u0.a_2(SettingsNavLambda(navController, 18), true, -2034126644),
            )
            builder.addRouteToGraph("settings", content = u0.a_2(SettingsNavLambda(navController, 24), true, 1558244813))
            builder.addRouteToGraph(
                "settings/account",
                content = u0.a_2(SettingsNavLambda(navController, 25), true, 855648974),
            )
            builder.addRouteToGraph(
                "settings/debug",
                content = u0.a_2(SettingsNavLambda(navController, 26), true, 153053135),
            )
            builder.addRouteToGraph(
                "settings/llm",
                content = u0.a_2(SettingsNavLambda(navController, 27), true, -549542704),
            )
            builder.addRouteToGraph(
                "settings/prompt",
                content = u0.a_2(SettingsNavLambda(navController, 28), true, -1252138543),
            )
            builder.addRouteToGraph(
                "settings/mcp",
                content = u0.a_2(NavRouteLambdaAlt(navController, 1), true, -1954734382),
            )
            builder.addRouteToGraph(
                "settings/agents",
                content = u0.a_2(NavRouteLambdaAlt(navController, 0), true, 1637637075),
            )
            builder.addRouteToGraph(
                "settings/tools",
                content = u0.a_2(SettingsNavLambda(navController, 0), true, 935041236),
            )
            builder.addRouteToGraph(
                "settings/rn_apps",
                content = u0.a_2(SettingsNavLambda(navController, 1), true, 899570210),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home",
                content = u0.a_2(SettingsNavLambda(navController, 2), true, 196974371),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home/spec_config",
                content = u0.a_2(SettingsNavLambda(navController, 3), true, -505621468),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home/device_filter",
                content = u0.a_2(SettingsNavLambda(navController, 4), true, -1208217307),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home/strategy_config",
                content = u0.a_2(SettingsNavLambda(navController, 5), true, -1910813146),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home/camera_config",
                content = u0.a_2(SettingsNavLambda(navController, 6), true, 1681558311),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home/country_region",
                content = u0.a_2(SettingsNavLambda(navController, 7), true, 978962472),
            )
            builder.addRouteToGraph(
                "settings/xiaomi_home/spec_language",
                content = u0.a_2(SettingsNavLambda(navController, 8), true, 276366633),
            )
            builder.addRouteToGraph(
                "settings/voice",
                content = u0.a_2(SettingsNavLambda(navController, 9), true, -426229206),
            )
            builder.addRouteToGraph(
                "settings/credentials",
                content = u0.a_2(SettingsNavLambda(navController, 11), true, -1128825045),
            )
            builder.addRouteToGraph(
                "settings/lab",
                content = u0.a_2(SettingsNavLambda(navController, 12), true, 593935681),
            )
            builder.addRouteToGraph(
                "agent_list",
                content = u0.a_2(SettingsNavLambda(navController, 13), true, -108660158),
            )
            builder.addRouteToGraph(
                "settings/call",
                content = u0.a_2(SettingsNavLambda(navController, 14), true, -811255997),
            )
            builder.addRouteToGraph(
                "settings/call/records",
                content = u0.a_2(SettingsNavLambda(navController, 15), true, -1513851836),
            )
            builder.addRouteToGraph(
                "settings/call/records/{recordId}",
                content = u0.a_2(SettingsNavLambda(navController, 16), true, 2078519621),
            )

            // Each argument falls back to NavType.StringType when configure() leaves the builder's
            // type null.
            val agentIdHolder = ArgumentBuilderHolder(10)
            agentIdHolder.configure()
            val agentIdBuilder = agentIdHolder.builder
            val agentIdArgument = NamedNavArgument(
                "agentId",
                NavArgument(
                    agentIdBuilder.type ?: NavType.StringType,
                    agentIdBuilder.isNullable,
                    agentIdBuilder.defaultValuePresent,
                ),
            )
            val conversationIdHolder = ArgumentBuilderHolder(10)
            conversationIdHolder.configure()
            val conversationIdBuilder = conversationIdHolder.builder
            val conversationIdArgument = NamedNavArgument(
                "conversationId",
                NavArgument(
                    conversationIdBuilder.type ?: NavType.StringType,
                    conversationIdBuilder.isNullable,
                    conversationIdBuilder.defaultValuePresent,
                ),
            )
            // agentName 为可选查询参数：可为空且带默认值。
            val agentNameHolder = ArgumentBuilderHolder(10)
            val agentNameBuilder = agentNameHolder.builder
            agentNameHolder.configure()
            // These flags are set after configure(), so they override whatever configure() set for
            // nullability and the default.
            agentNameBuilder.isNullable = true
            agentNameBuilder.defaultValuePresent = true
            val agentNameArgument = NamedNavArgument(
                "agentName",
                NavArgument(
                    agentNameBuilder.type ?: NavType.StringType,
                    agentNameBuilder.isNullable,
                    agentNameBuilder.defaultValuePresent,
                ),
            )
            // agentId and conversationId are required path segments; agentName is optional, so
            // "agent_chat/a1/c9" still matches and agentName takes its default.
            builder.addRouteToGraph(
                "agent_chat/{agentId}/{conversationId}?agentName={agentName}",
                listOf(agentIdArgument, conversationIdArgument, agentNameArgument),
                content = u0.a_2(SettingsNavLambda(navController, 17), true, 1375923782),
            )

            val moduleNameHolder = ArgumentBuilderHolder(10)
            moduleNameHolder.configure()
            val moduleNameBuilder = moduleNameHolder.builder
            val moduleNameArgument = NamedNavArgument(
                "moduleName",
                NavArgument(
                    moduleNameBuilder.type ?: NavType.StringType,
                    moduleNameBuilder.isNullable,
                    moduleNameBuilder.defaultValuePresent,
                ),
            )
            // bundlePath 为可选查询参数：可为空且带默认值。
            val bundlePathHolder = ArgumentBuilderHolder(10)
            val bundlePathBuilder = bundlePathHolder.builder
            bundlePathHolder.configure()
            bundlePathBuilder.isNullable = true
            bundlePathBuilder.defaultValuePresent = true
            val bundlePathArgument = NamedNavArgument(
                "bundlePath",
                NavArgument(
                    bundlePathBuilder.type ?: NavType.StringType,
                    bundlePathBuilder.isNullable,
                    bundlePathBuilder.defaultValuePresent,
                ),
            )
            // moduleName is required, and bundlePath may be left out; e.g. "rn_preview/home"
            // matches without it.
            builder.addRouteToGraph(
                "rn_preview/{moduleName}?bundlePath={bundlePath}",
                listOf(moduleNameArgument, bundlePathArgument),
                content = u0.a_2(SettingsNavLambda(navController, 19), true, 673327943),
            )

            // The privacy and about pages are registered after the argument routes, but each entry
            // is an independent route, so this order carries no meaning.
            builder.addRouteToGraph(
                "settings/privacy",
                content = u0.a_2(SettingsNavLambda(navController, 20), true, -29267896),
            )
            builder.addRouteToGraph(
                "settings/privacy/permissions",
                content = u0.a_2(SettingsNavLambda(navController, 21), true, -731863735),
            )
            builder.addRouteToGraph(
                "settings/privacy/withdraw",
                content = u0.a_2(SettingsNavLambda(navController, 22), true, -1434459574),
            )
            builder.addRouteToGraph(
                "settings/about_osbot",
                content = u0.a_2(SettingsNavLambda(navController, 23), true, 288301152),
            )
            Unit
        }
    }
}
