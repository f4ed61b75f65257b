/*
 * A no-argument function that hands the bound image's base64 data to the stored callback.
 */
package app.chat.ui

import com.lorlarix.osbot.agent.model.ImageContent

class Base64Callback(
    private val onData: (String) -> Unit,
    private val image: ImageContent,
) : () -> Unit {
    override fun invoke() {
        onData(image.base64Data)
    }
}
