/*
 * Renders the expanded part of a tool card. It shows the arguments as text, the result when there
 * is one, and each returned image decoded from base64 at 120 dp. Tapping an image passes its
 * base64 string to onImageClick.
 */
package app.chat.ui

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.lorlarix.osbot.agent.model.ToolCall

/** The expanded part of a tool card: the call's arguments, its result and the images it returned. */
@Composable
fun ToolCallDetail(toolCall: ToolCall, onImageClick: ((String) -> Unit)?) {
    Column(Modifier.padding(top = 8.dp)) {
        Text(toolCall.arguments.toString(), style = bodyStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        toolCall.result?.let { Text(it, Modifier.padding(top = 4.dp), style = bodyStyle) }
        // Decoding is remembered per image, so recomposition reuses the bitmap instead of decoding
        // the base64 again.
        toolCall.images?.forEach { image ->
            val bitmap = remember(image) { Base64.decode(image.base64Data, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
            // decodeByteArray returns null for bytes that are not an image. Such an entry is
            // skipped and leaves no placeholder.
            if (bitmap != null) {
                // With a null onImageClick the image stays clickable, but a tap does nothing.
                Image(
                    bitmap.asImageBitmap(), contentDescription = null,
                    modifier = Modifier.padding(top = 4.dp).size(120.dp).clickable { onImageClick?.invoke(image.base64Data) },
                )
            }
        }
    }
}
