/*
 * Draws one small settings-screen element from a single string, with the integer gid fixed at
 * construction choosing which element. Because both values are fixed, showing a different element
 * or text needs a new instance. The branches set the string in different ways: as an initial, as a
 * label/value row, as a format argument of a string resource, as a row with a trailing chevron, or
 * passed straight to another composable. Any gid without its own branch, including negatives and
 * values above 14, falls through to the hint row at the end.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import caller.CallerSpeech
import chips.TagChip
import com.lorlarix.osbot.R
import icons.HintIcon
import theme.LocalAppColors
import theme.TextSecondary
import titles.SectionTitle

// 按 gid 选择要显示内容的 Composable lambda
class SettingsContentLambda3(
    private val text: String, // 用于存储 String 类型参数
    private val gid: Int // 用于存储 Int 类型参数
) {
    // 第二个 Int 参数不被使用
    constructor(text: String, ignored: Int, gid: Int) : this(text, gid)

    /**
     * Being an operator lets an instance be called like a composable lambda, as instance(); it
     * reads composition locals and resources, so it can only run inside a composition.
     */
    @Composable
    operator fun invoke() {
        when (gid) {
            0 -> { // 首字母，为空时显示 "U"
                Box(contentAlignment = Alignment.Center) {
                    // Only the first character is kept and upper-cased, so "alice" shows "A"; the
                    // String form of uppercase is used, so one character can become more than one.
                    Text(
                        text = if (text.isEmpty()) "U" else text.first().toString().uppercase(),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineLarge
                    )
                }
            }
            1 -> { // 账号ID
                Column(modifier = Modifier.padding(16.dp)) {
                    // SpaceBetween pins the label to the start and the value to the end of the
                    // full-width row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.account_xiaomi_id),
                            color = TextSecondary,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // A dash stands in for an empty id so the value side of the row is never
                        // blank.
                        Text(
                            text = if (text.isEmpty()) "-" else text,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
            2 -> { // 删除确认
                // The text is the format argument of the resource string, so the resource decides
                // where the text appears in the sentence.
                Text(stringResource(R.string.credential_delete_confirm_message, text))
            }
            3, 4 -> { // 带箭头的列表项
                // The minimum height and horizontal padding are fixed here, while only the
                // vertical padding comes from resources.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 60.dp)
                        .padding(horizontal = 16.dp, vertical = dimensionResource(R.dimen.spacing_m)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text all width the chevron does not use, so long text
                    // wraps instead of pushing the icon off the row.
                    Text(
                        text = text,
                        modifier = Modifier.weight(1f),
                        color = LocalAppColors.current.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // A null content description leaves the chevron out of accessibility
                    // announcements.
                    Icon(
                        painter = painterResource(R.drawable.ic_chevron_right),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.Gray
                    )
                }
            }
            5, 6 -> { // 文本
                Text(text)
            }
            7 -> { // 删除消息
                // As in case 2, the text is only a format argument and the resource supplies the
                // rest of the sentence.
                Text(stringResource(R.string.rn_apps_delete_message, text))
            }
            8 -> { // 带箭头的列表项，尺寸取自资源
                // Same layout as cases 3 and 4, but the minimum height, horizontal padding and
                // icon size come from dimension resources, so they can differ from 60dp, 16dp and
                // 18dp per configuration.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = dimensionResource(R.dimen.settings_item_min_height))
                        .padding(
                            horizontal = dimensionResource(R.dimen.spacing_l),
                            vertical = dimensionResource(R.dimen.spacing_m)
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.weight(1f),
                        color = LocalAppColors.current.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Icon(
                        painter = painterResource(R.drawable.ic_chevron_right),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.icon_s)),
                        tint = Color.Gray
                    )
                }
            }
            9 -> { // 标签
                TagChip(text)
            }
            10 -> { // 标题
                // The text fills the format argument of the title resource rather than being shown
                // alone.
                Text(stringResource(R.string.credential_login_title, text))
            }
            11 -> { // 预览标题
                // This title is a literal prefix joined to the text, not read from a string
                // resource like the other titles.
                Text("RN Preview: $text")
            }
            12 -> {
                // The text is passed unchanged; this branch adds no layout of its own.
                CallerSpeech(text)
            }
            13 -> { // 列表项
                // Uses the same layout and values as the case 3 and 4 row: 60dp minimum height,
                // 16dp horizontal padding and an 18dp chevron.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 60.dp)
                        .padding(horizontal = 16.dp, vertical = dimensionResource(R.dimen.spacing_m)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.weight(1f),
                        color = LocalAppColors.current.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Icon(
                        painter = painterResource(R.drawable.ic_chevron_right),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.Gray
                    )
                }
            }
            14 -> { // 标题文本
                SectionTitle(text)
            }
            else -> { // 图标加小号提示文本
                // Catches every gid with no branch above, so an unexpected value still draws a
                // hint row rather than nothing.
                Row(
                    modifier = Modifier.padding(dimensionResource(R.dimen.spacing_m)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon shares the text's hint colour so both read as one muted hint.
                    Icon(
                        imageVector = HintIcon,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = LocalAppColors.current.textHint
                    )
                    // An 8dp gap separates the 16dp icon from the 12sp text.
                    Spacer(Modifier.width(8.dp))
                    Text(text, color = LocalAppColors.current.textHint, fontSize = 12.sp)
                }
            }
        }
    }
}
