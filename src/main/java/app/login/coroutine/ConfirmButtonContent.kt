/*
 * Draws the contents of a confirm button inside a row. While running, an 18 dp white spinner and
 * an 8 dp gap come before an in-progress label. Otherwise the confirm label shows alone.
 */
package app.login.coroutine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ConfirmButtonContent(running: Boolean) {
    if (running) { CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp); Spacer(modifier = Modifier.width(8.dp)) }
    // Padding, size and weight are the same in both states; only the label text switches with
    // running.
    Text(text = if (running) "执行中..." else "确认执行", modifier = Modifier.padding(vertical = 4.dp), fontSize = 15.sp, fontWeight = FontWeight.Normal)
}
