/*
 * Renders a tool call as a rounded card with a one-line header and a detail section that can be
 * shown or hidden. The header turns the raw tool name into a label with toolDisplayName and the
 * toolDescriptions map. It also shows a status slot from ToolStatusIndicator and a chevron.
 * Tapping anywhere on the card flips a saved expanded flag, which animates ToolCallDetail in or
 * out. The caller supplies onStop, which only matters while a call is pending or running: there it
 * replaces the spinner with a pulsing stop button. The shared shape and text styles are top-level
 * values so every card looks the same.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.ErrorRed
import app.ui.theme.SuccessGreen
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ToolCall
import com.lorlarix.osbot.agent.model.ToolStatus

// ───── Tool Name → Display Description ─────

val toolDescriptions = mapOf(
    "get_current_time" to "获取当前时间",
    "read_calendar" to "读取日历",
    "create_calendar_event" to "创建日历事件",
    "send_sms" to "发送短信",
    "read_sms" to "读取短信",
    "search_contacts" to "搜索联系人",
    "manage_contacts" to "管理联系人",
    "get_weather" to "查询天气",
    "web_search" to "网页搜索",
    "url_fetch" to "抓取网页",
    "read_file" to "读取文件",
    "write_file" to "写入文件",
    "append_file" to "追加文件",
    "delete_file" to "删除文件",
    "list_files" to "列出文件",
    "file_head_tail" to "读取首尾行",
    "file_grep" to "搜索文件内容",
    "move_file" to "移动文件",
    "load_image" to "加载图片",
    "list_media_images" to "浏览相册",
    "get_location" to "获取位置",
    "launch_app" to "启动应用",
    "send_intent" to "发送 Intent",
    "timer" to "定时器",
    "manage_sms_event" to "短信事件监听",
    "check_permissions" to "检查权限",
    "speak_text" to "语音朗读",
    "reload_prompt" to "重载提示词",
    "reload_agents_config" to "重载 Agent 配置",
    "call_tool" to "调用工具",
    "manage_call_event" to "通话事件管理",
    "dial_phone" to "拨打电话",
    "hangup_phone" to "挂断电话",
    "reply_to_caller" to "回复对方",
    "end_call" to "结束通话",
    "search_history" to "搜索历史记录",
    "load_message" to "查看历史消息",
)

// ───── Shapes & Text Styles ─────

val cardShape = RoundedCornerShape(16.dp)

/**
 * Used for the card's header title.
 */
val titleStyle = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium)
/**
 * Weight 330 falls between FontWeight.Light (300) and FontWeight.Normal (400).
 */
val bodyStyle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight(330))

// ───── Status Indicator ─────

@Composable
private fun ToolStatusIndicator(
    status: ToolStatus,
    onStop: (() -> Unit)?,
) {
    // The fixed 26dp slot keeps the header the same size whether it holds the 26dp stop button or
    // an 18dp icon, so the chevron does not shift as the status changes.
    Box(
        modifier = Modifier.size(26.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A new ToolStatus constant needs its own branch in this when.
        when (status) {
            // Pending and running share one branch, and whether onStop was supplied is the only
            // thing that picks the stop button or the spinner.
            ToolStatus.PENDING, ToolStatus.RUNNING -> {
                if (onStop != null) {
                    // Pulsing stop button while the running tool can still be cancelled
                    val transition = rememberInfiniteTransition(label = "stopPulse")
                    // The color moves from ErrorRed to the same color at alpha 0.4 over 800ms,
                    // then reverses, so one full pulse lasts 1600ms and repeats for as long as
                    // this branch stays composed.
                    val pulseColor by transition.animateColor(
                        initialValue = ErrorRed,
                        targetValue = ErrorRed.copy(alpha = 0.4f),
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 800, easing = FastOutSlowInEasing),
                            repeatMode = RepeatMode.Reverse,
                        ),
                        label = "pulseColor",
                    )
                    // indication = null removes the press ripple. The remembered interaction
                    // source keeps the same instance across recompositions while the pulse
                    // animates.
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .clip(CircleShape)
                            .background(pulseColor)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { onStop() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Stop,
                            contentDescription = "停止",
                            modifier = Modifier.size(16.dp),
                            tint = Color.White,
                        )
                    }
                } else {
                    // Without a stop callback a running tool still shows progress, but it cannot
                    // be cancelled from here.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // Completed, failed and cancelled show static 18dp icons and ignore onStop.
            ToolStatus.COMPLETED -> Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = "完成",
                modifier = Modifier.size(18.dp),
                tint = SuccessGreen,
            )
            ToolStatus.FAILED -> Icon(
                imageVector = Icons.Filled.ErrorOutline,
                contentDescription = "失败",
                modifier = Modifier.size(18.dp),
                tint = ErrorRed,
            )
            // Cancelled uses the neutral onSurfaceVariant tint instead of ErrorRed, so it looks
            // different from FAILED.
            ToolStatus.CANCELLED -> Icon(
                imageVector = Icons.Filled.Cancel,
                contentDescription = "已取消",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}


// ───── Tool Call Card ─────

@Composable
fun ToolCallCard(
    toolCall: ToolCall,
    onStop: (() -> Unit)?,
    onImageClick: ((String) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Each card keeps its own expanded flag and starts collapsed. Because rememberSaveable is
    // used, the flag survives configuration changes.
    var expanded by rememberSaveable { mutableStateOf(false) }

    // Modifier order matters here. Clip and background come before clickable, so the rounded card
    // is what gets drawn. Clickable comes before padding, so the 12dp padding is also tappable.
    // Padding comes last, so it only insets the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(MaterialTheme.colorScheme.surfaceVariant, cardShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { expanded = !expanded }
            .padding(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 20dp box centers the 17dp icon and keeps a constant space before the title.
            Box(
                modifier = Modifier.size(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Color.Unspecified keeps the drawable's own colors instead of tinting it one
                // color.
                Icon(
                    painter = painterResource(R.drawable.ic_group_share),
                    contentDescription = "工具",
                    modifier = Modifier.size(17.dp),
                    tint = Color.Unspecified,
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            // The title is a single line cut with an ellipsis. For example, a known name such as
            // send_sms shows its description followed by "(send_sms)".
            Text(
                text = toolDisplayName(toolCall.name),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = titleStyle,
            )
            // The weighted spacer takes all the leftover width, which pushes the status slot and
            // the chevron to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // onStop is passed through unchanged. It only has an effect while the status is
            // PENDING or RUNNING.
            ToolStatusIndicator(status = toolCall.status, onStop = onStop)
            Spacer(modifier = Modifier.width(4.dp))
            // The chevron and its content description follow the expanded flag, so they update on
            // the same tap that toggles the detail.
            Icon(
                painter = painterResource(
                    if (expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down
                ),
                contentDescription = if (expanded) "收起" else "展开",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Opening expands and fades in over 200ms. Closing shrinks over 200ms but fades out over
        // 150ms, so the content is gone before the height finishes collapsing.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(tween(durationMillis = 200)) + fadeIn(tween(durationMillis = 200)),
            exit = shrinkVertically(tween(durationMillis = 200)) + fadeOut(tween(durationMillis = 150)),
        ) {
            // The detail is composed only while it is visible or animating, so it does no work
            // while the card is collapsed.
            ToolCallDetail(toolCall = toolCall, onImageClick = onImageClick)
        }
    }
}

// ───── Display Name ─────

fun toolDisplayName(toolName: String): String {
    // Unknown names are returned unchanged. For example, "foo" stays "foo".
    val desc = toolDescriptions[toolName] ?: return toolName
    // A known name gets its description with the raw name in parentheses, so "get_weather" becomes
    // its description followed by "(get_weather)".
    return "$desc($toolName)"
}
