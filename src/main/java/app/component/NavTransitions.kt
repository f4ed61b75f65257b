/*
 * Gathers reusable Compose Navigation transition lambdas and NavOptions builders. On forward
 * navigation the new screen slides in from a quarter width on the right while the old one slides
 * out horizontally. On pop the returning screen slides in from a quarter width on the left. Exit
 * fades take 200 ms against 300 ms for slides and enter fades, so outgoing content vanishes first.
 */
package app.component

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptionsBuilder

/**
 * The offset lambdas are declared after the transitions that use them. This works because they are
 * read only when a transition runs. With a 1080 px container, divideByFour gives 270 and
 * negateDivideByFour gives -270.
 */
object NavTransitions {

    // 进入动画 - 从右侧 1/4 宽度处滑入并淡入
    val slideInFromEnd: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInHorizontally(
            animationSpec = tween(300),
            initialOffsetX = divideByFour
        ) + fadeIn(animationSpec = tween(300))
    }

    // 退出动画 - 向左侧滑出并淡出
    val slideOutToStart: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutHorizontally(
            animationSpec = tween(300)
        ) + fadeOut(animationSpec = tween(200))
    }

    // 弹出时的进入动画 - 从左侧 1/4 宽度处滑入并淡入
    val popEnterSlide: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInHorizontally(
            animationSpec = tween(300),
            initialOffsetX = negateDivideByFour
        ) + fadeIn(animationSpec = tween(300))
    }

    // 退出动画 - 淡出
    val fadeOutExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        fadeOut(animationSpec = tween(200))
    }

    // 偏移量 - 宽度的 1/4
    val divideByFour = { w: Int -> w / 4 }

    // 偏移量 - 负方向宽度的 1/4
    val negateDivideByFour = { w: Int -> -w / 4 }

    // 弹出到 chat 路由（包含该路由本身）
    val popToChatRoute: NavOptionsBuilder.() -> Unit = {
        popUpTo("chat") {
            // Setting inclusive also removes the chat entry itself, so the new destination
            // replaces it rather than sitting above it.
            inclusive = true
        }
    }

    // 以 singleTop 方式导航
    val singleTopNav: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }
}
