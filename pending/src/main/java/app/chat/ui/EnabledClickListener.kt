package app.chat.ui

import android.view.View

/**
 * Click listener that invokes the callback only when enabled.
 */
internal class EnabledClickListener(
    private val enabled: Boolean,
    private val onClick: () -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // `enabled` is fixed when the listener is built. A change needs a new listener.
        if (enabled) onClick()
    }
}
