/*
 * Runs one of two zero-argument actions, chosen by variant, on a context, launcher and state
 * holder captured at construction. Variant 0 creates a new JPEG entry in the shared image store,
 * stores its URI string in uriState, then passes a capture intent aimed at that URI to launcher.a.
 * Any other variant hands all three captured values to ChatUiSupport.launchLogin. Both paths
 * return Unit.
 */
package app.chat2

import android.content.Context
import app.chat.ChatUiSupport
import kotlin.jvm.internal.Lambda

class CameraLaunchLambda : Lambda<Any?>, Function0<Any?> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    val variant: Int
    @JvmField
    val context: Context
    @JvmField
    val launcher: c.l_2
    @JvmField
    val uriState: m0.v0_2

    constructor(context: Context, launcher: c.l_2, uriState: m0.v0_2, variant: Int) : super(0) {
        this.variant = variant
        this.context = context
        this.launcher = launcher
        this.uriState = uriState
    }

    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                try {
                    val contentValues = android.content.ContentValues().apply {
                        // The name embeds the current millisecond time, so two launches in the
                        // same millisecond ask for the same display name.
                        put("_display_name", "photo_" + System.currentTimeMillis() + ".jpg")
                        put("mime_type", "image/jpeg")
                        put("relative_path", "Pictures/Osbot")
                    }
                    val photoUri = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    // When insert returns null, nothing is stored or launched and invoke still
                    // returns Unit.
                    if (photoUri != null) {
                        // uriState is written before launcher.a runs, so it already holds the
                        // target URI when the intent goes out.
                        uriState.value = photoUri.toString()
                        val intent = android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).apply {
                            putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri)
                            // These flags give the receiving activity read and write access to the
                            // inserted URI.
                            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        }
                        launcher.a(intent)
                    }
                } catch (e: Exception) {
                    // Any exception from the insert or the launch is logged here and not rethrown.
                    android.util.Log.e("ImagePicker", "Failed to launch camera", e)
                }
            }
            else -> {
                ChatUiSupport.launchLogin(context, launcher, uriState)
            }
        }
        return Unit
    }
}
