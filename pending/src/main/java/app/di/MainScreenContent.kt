/*
 * Builds the main screen from three nested lambdas chosen by index: the default branch applies the
 * theme around index 1, index 1 passes index 0 through s6_2.a, and index 0 draws
 * DeviceSettingsSection with the activity's current navigation target and a callback that clears
 * it.
 */
package app.di

import com.lorlarix.osbot.MainActivity
import androidx.compose.foundation.layout.c_2
import app.task.coroutine.o
import app.call.ui.k1_2
import app.call.ui.n1_2
import app.call.ui.s6_2
import app.listener.DeviceSettingsSection
import app.theme.ThemedContainers
import u0.f_2
import kotlin.jvm.internal.Lambda

class MainScreenContent(private val activity: MainActivity, private val index: Int) : Lambda<Unit>(2), (o, Int) -> Unit {
    override operator fun invoke(composer: o, changed: Int) {
        when (index) {
            0 -> {
                // Content is drawn unless changed masked with 0xB equals 2 and composer.z() is
                // true; for example, changed 6 gives 6 and 0xB = 2, so z() decides, while changed
                // 1 always draws.
                if (((changed and 0xB) != 2) || !composer.z()) {
                    DeviceSettingsSection(activity.navigateTo.value, NavigationCallback(activity, 5), composer, 0)
                } else {
                    composer.L()
                }
            }
            1 -> {
                if (((changed and 0xB) != 2) || !composer.z()) {
                    s6_2.a(c_2.c, null, (composer.k(n1_2.a) as k1_2).n, 0L, 0.0f, 0.0f, null, f_2.b(composer, 94243200, MainScreenContent(activity, 0)), composer, 12582918, 122)
                } else {
                    composer.L()
                }
            }
            else -> {
                if (((changed and 0xB) != 2) || !composer.z()) {
                    ThemedContainers.applyTheme(false, f_2.b(composer, -1623970203, MainScreenContent(activity, 1)), composer, 0x30)
                } else {
                    composer.L()
                }
            }
        }
    }
}
