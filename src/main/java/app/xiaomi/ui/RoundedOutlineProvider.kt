/*
 * Gives a view a rounded-rectangle outline covering its full bounds, with corners of 16 dp
 * converted through the activity's dp helper.
 */
package app.xiaomi.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity

class RoundedOutlineLiveInfo(val activity: MiPassportLoginActivity) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Bounds come from the view's current width and height each time the outline is queried.
        outline.setRoundRect(0, 0, view.width, view.height, activity.dp(16).toFloat())
    }
}
