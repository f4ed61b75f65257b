/*
 * Top-level composable lambda values supply ready-made content for dialogs, buttons and lists.
 * Each one's receiver type (ColumnScope, RowScope or LazyItemScope) decides which slot it can be
 * passed to, so callers hand it over as a content parameter without wrapping it. They share no
 * state. Text is hard-coded except the logout label, which is read from a string resource. Colors
 * come from AppTheme.colors and are resolved each time the lambda composes.
 */
package app.xiaomi.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.xiaomi.ui.theme.AppTheme
import com.lorlarix.osbot.R

// Composable lambdas extracted from anonymous objects
val storagePathSection: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) is a RowScope modifier, so it only works because this Column sits inside the
        // Row; it gives the text column all the width the row has left.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "照片存储路径",
                fontWeight = FontWeight.Medium,
                fontSize = 14.sp
            )
            // The path is a literal string, so this label does not change with any runtime
            // setting.
            Text(
                text = "/sdcard/Pictures/osbot/ixnetra",
                fontSize = 12.sp,
                color = AppTheme.colors.secondaryText
            )
        }
    }
}
val retryButton: @Composable RowScope.() -> Unit = {
    Text("重试")
}
val closeButton: @Composable RowScope.() -> Unit = {
    Text("关闭")
}
/**
 * This renders exactly the same content as retryButton.
 */
val retryDialogButton: @Composable RowScope.() -> Unit = {
    Text("重试")
}
val saveButton: @Composable RowScope.() -> Unit = {
    Text("保存")
}
/**
 * The icon has a null contentDescription, so accessibility services announce only the text beside
 * it. A 6dp spacer separates the icon from the label.
 */
val refreshButton: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text("重新获取")
}
/**
 * Both spacers sit inside this single lazy item, so the 12dp and 20dp gaps scroll with the notice
 * and do not count as separate items.
 */
val restartNoticeItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        "修改后需重新进入对话才能生效",
        color = AppTheme.colors.secondaryText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        style = MaterialTheme.typography.labelSmall
    )
    Spacer(modifier = Modifier.height(20.dp))
}
val confirmButton: @Composable RowScope.() -> Unit = {
    Text("确定")
}
val cancelButton: @Composable RowScope.() -> Unit = {
    Text("取消")
}
val logoutButton: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Logout,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.xiaomi_auth_logout_button), fontWeight = FontWeight.Medium, fontSize = 16.sp)
}
val useAccountButton: @Composable RowScope.() -> Unit = {
    Text("使用此账号", fontWeight = FontWeight.Medium, fontSize = 16.sp)
}
val otherAccountLoginButton: @Composable RowScope.() -> Unit = {
    Text("使用其他账号登录", color = AppTheme.colors.secondaryText, fontSize = 14.sp)
}
