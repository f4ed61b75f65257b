/*
 * Decodes the base64 image data on the IO dispatcher and stores the resulting bitmap, or null, in
 * the given state once decoding ends.
 */
package app.chat.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.MutableState
import com.lorlarix.osbot.agent.model.ImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadImage(content: ImageContent, bitmapTarget: MutableState<Bitmap?>) {
    bitmapTarget.value = withContext(Dispatchers.IO) {
        try {
            // A malformed base64 string throws IllegalArgumentException, which the catch turns
            // into null. Bytes that are not a decodable image make decodeByteArray return null.
            val bytes = Base64.decode(content.data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
