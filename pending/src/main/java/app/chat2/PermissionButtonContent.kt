/*
 * Supplies five shared three-argument composable bodies, one per companion instance, with variant
 * choosing the body. Variant 0 takes a modifier and draws ComposeHelpers.BoxLayout with it.
 * Variants 1 to 4 only cast their first argument and emit one j0.t7_2.b text: a fixed literal for
 * variants 1 and 2, or a string resource looked up through SharedUtils for variants 3 and 4. Every
 * body first tests its int flags, and on a match while composer.z() is true it calls composer.L()
 * instead of drawing.
 */
package app.chat2

import app.coroutines.util.ComposeHelpers
import app.di2.SharedUtils
import com.lorlarix.osbot.R
import kotlin.jvm.internal.Lambda

class PermissionButtonContent : Lambda<Unit>, Function3<Any?, Any?, Any?, Unit> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    val variant: Int

    constructor(arity: Int, variant: Int) : super(arity) {
        this.variant = variant
    }

    internal fun invoke(modifier: y0.o, composer: m0.o, changedFlags: Int) {
        // When bits 0xE of changedFlags are all clear, 4 or 2 is ORed in depending on
        // composer.f(modifier). For example, flags 0 with f returning false give 2, and 2 and 0x5B
        // is 2, not 18, so BoxLayout runs.
        val changed = (changedFlags and 0xE) == 0
        val localChangedFlags = if (changed) {
            changedFlags or (if (composer.f(modifier)) 4 else 2)
        } else {
            changedFlags
        }
        if ((localChangedFlags and 0x5B) == 18 && composer.z()) {
            composer.L()
        } else {
            ComposeHelpers.BoxLayout(composer, modifier)
        }
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (variant) {
            0 -> invoke(p1 as y0.o, p2 as m0.o, (p3 as Number).toInt())
            1 -> {
                p1 as w.v0_2
                val composer = p2 as m0.o
                val changedFlags = (p3 as Number).toInt()
                // For example, flags 16 give 16 and 0x51 = 16, so L runs when z is true; flags 17
                // give 17, so the text is always emitted.
                if ((changedFlags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // The literal variants pass 6 in this argument slot, where the resource
                    // variants pass 0.
                    j0.t7_2.b("\u5141\u8bb8", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
            }
            2 -> {
                p1 as w.v0_2
                val composer = p2 as m0.o
                val changedFlags = (p3 as Number).toInt()
                if ((changedFlags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    j0.t7_2.b("\u62d2\u7edd", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
            }
            3 -> {
                p1 as w.v0_2
                val composer = p2 as m0.o
                val changedFlags = (p3 as Number).toInt()
                if ((changedFlags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    j0.t7_2.b(SharedUtils.stringResource(R.string.voice_permission_go_settings, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }
            else -> {
                p1 as w.v0_2
                val composer = p2 as m0.o
                val changedFlags = (p3 as Number).toInt()
                if ((changedFlags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    j0.t7_2.b(SharedUtils.stringResource(R.string.cancel, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }
        }
    }

    companion object {
        @JvmField
        val modifierContent = PermissionButtonContent(3, 0)
        @JvmField
        val allowButton = PermissionButtonContent(3, 1)
        @JvmField
        val denyButton = PermissionButtonContent(3, 2)
        @JvmField
        val settingsButton = PermissionButtonContent(3, 3)
        @JvmField
        val cancelButton = PermissionButtonContent(3, 4)
    }
}
