/*
 * Supplies two shared composable text bodies, title and message, that differ only by variant.
 * Variant 0 shows R.string.voice_permission_dialog_title and any other variant shows the dialog
 * message string. Both are resolved through SharedUtils and emitted with j0.t7_2.b.
 */
package app.chat2

import app.di2.SharedUtils
import com.lorlarix.osbot.R
import kotlin.jvm.internal.Lambda

class PermissionTextLambda : Lambda<Unit>, Function2<Any?, Any?, Unit> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    val variant: Int

    constructor(arity: Int, variant: Int) : super(arity) {
        this.variant = variant
    }

    internal fun invoke(composer: m0.o, changedFlags: Int) {
        // Flags whose 0xB bits equal 2, such as 2 or 6, call composer.L() when composer.z() is
        // true; flags 3 always emit the text.
        if ((changedFlags and 0xB) == 2 && composer.z()) {
            composer.L()
        } else {
            val textRes = if (variant == 0) R.string.voice_permission_dialog_title else R.string.voice_permission_dialog_message
            j0.t7_2.b(SharedUtils.stringResource(textRes, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        }
    }

    override fun invoke(p1: Any?, p2: Any?) {
        invoke(p1 as m0.o, (p2 as Number).toInt())
    }

    companion object {
        @JvmField
        val title = PermissionTextLambda(2, 0)
        @JvmField
        val message = PermissionTextLambda(2, 1)
    }
}
