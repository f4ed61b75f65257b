/*
 * One class serves two nested roles. The bar variant creates a new instance with variant 0 and
 * passes it through u0.f_2.b as the navigation icon, so the same navGraphActions reaches the back
 * button. Both branches apply the same skip test to changed.
 */
package app.xiaomi.ui

import app.navigation.NavGraphActions
import app.theme.AppColorPalettes
import app.theme.AppColors
import kotlin.jvm.internal.Lambda

/** Top bar content: [variant] 0 draws the back button, any other value the bar that holds it. */
class ScaffoldContentLambda(
    val navGraphActions: NavGraphActions,
    val variant: Int,
) : Lambda<Unit>(2), (m0.o, Int) -> Unit {

    override fun invoke(composer: m0.o, changed: Int) {
        when (variant) {
            0 -> {
                // changed and 0xb keeps bits 0, 1 and 3, and only a result of 2 with composer.z()
                // true takes the composer.L() path; for example, changed 2 or 6 masks to 2, while
                // changed 3 masks to 3.
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val icon: u0.a_2 = BrowserSession.backButtonIcon
                    j0.v1.k(navGraphActions, null, false, null, null, icon, composer, 196608, 30)
                }
            }
            else -> {
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val title: u0.a_2 = BrowserSession.title
                    val navigationIcon: u0.a_2 = u0.f_2.b(composer, -882396075, ScaffoldContentLambda(navGraphActions, 0))
                    composer.Q(-2042549896)
                    // The composer.Q(-2042549896) and composer.r(false) pair around this palette
                    // read is the same one used for the colour reads in SettingsSectionsLambda.
                    val colors = composer.k(AppColorPalettes.LocalAppColors) as AppColors
                    composer.r(false)
                    j0.j0_2.a(title, null, navigationIcon, null, null, j0.v1.A(colors.topBarColor, composer), composer, 390, 90)
                }
            }
        }
    }
}
